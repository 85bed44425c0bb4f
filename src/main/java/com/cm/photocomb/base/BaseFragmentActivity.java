package com.cm.photocomb.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.xutils.x;

/**
 * @ClassName: BaseFragmentActivity
 * @Description: TODO(Activity基类)
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Refers to this activity. It is set before the init hooks run.
	 */
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getCotentView());
		// The layout is set first, so injection finds the @ViewInject views before the init hooks
		// read them.
		x.view().inject(this);
		context = this;
		// Hooks run in this order: strings, then views, then data. Each is empty by default.
		initString();
		initView();
		initData();
	}

	protected abstract int getCotentView();

	protected void initString() {
	};

	protected void initView() {
	};

	protected void initData() {
	};
}
