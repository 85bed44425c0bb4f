/*
 * Shows the discovery tab: a titled screen whose three entries open the photo square, the scan
 * list and the Christmas show. It also shows player counts, read from shared preferences each time
 * the fragment resumes.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragment;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.ui.LoginActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 发现模块
 * 
 */
public class FindMainFragment extends BaseFragment {

	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	@ViewInject(R.id.txt_totalperson)
	private TextView totalPerson;

	@ViewInject(R.id.txt_xmas_msg)
	private TextView txt_xmas_msg;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cm.photocomb.base.BaseFragment#getCotentView()
	 */
	@Override
	protected int getCotentView() {
		return R.layout.fragment_find;
	}

	@Override
	protected void initString() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cm.photocomb.base.BaseFragment#initView()
	 */
	@Override
	protected void initView() {
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("发现");
	}

	/**
	 * 绑定onClick事件
	 */
	@Event(value = { R.id.layout_square, R.id.layout_scan, R.id.layout_xmas })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.layout_square:
			// 照片广场
			if (!WorkApp.getShare().getBoolean("is_NoLogin")) {
				startActivity(new Intent(context, PhotoSquareActivity.class));
			} else {
				/* 去到登录界面 */
				Intent it = new Intent(context, LoginActivity.class);
				it.putExtra(IntentCom.Intent_START_TYPE, 1001);
				startActivity(it);
			}
			break;
		case R.id.layout_scan:
			// 一扫即走
			startActivity(new Intent(context, ScanListActivity.class));
			break;
		case R.id.layout_xmas:
			// 圣诞活动
			startActivity(new Intent(context, XmasShowActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onResume() {
		String totlaPerson = WorkApp.getShare().getString("total_person");
		String bbTotalPerson = WorkApp.getShare().getString("bbTotalPerson");
		// Both labels are updated only when "total_person" is non-empty; the Christmas count
		// depends on that check, not on its own value.
		if (!TextUtils.isEmpty(totlaPerson)) {
			totalPerson.setText(totlaPerson + "人在玩");
			txt_xmas_msg.setText(bbTotalPerson + "人在玩");
		}
		super.onResume();
	}

}
