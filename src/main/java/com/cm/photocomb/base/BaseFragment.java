/*
 * Inflates the layout id a subclass returns, binds its views with xUtils injection, keeps the host
 * activity as context, then runs initString, initView and initData in that order. Any exception in
 * these steps is only logged, so the later hooks are skipped, but the inflated view is still
 * returned.
 */
package com.cm.photocomb.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.photocomb.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

/**
 * @ClassName: BaseFragment
 * @Description: TODO(Fragment基类)
 * 
 */
public abstract class BaseFragment extends Fragment {
	protected View mView;
	protected Context context;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(getCotentView(), container, false);
		try {
			x.view().inject(this, mView);
			context = getActivity();
			MobclickAgent.openActivityDurationTrack(false);
			initString();
			initView();
			initData();
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
		return mView;
	}

	protected abstract int getCotentView();

	protected abstract void initString();

	protected void initView() {
	};

	protected void initData() {
	};

	public interface GetHeaderView {
		View getHeaderView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
