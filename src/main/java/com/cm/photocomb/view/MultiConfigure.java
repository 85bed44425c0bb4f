package com.cm.photocomb.view;

import com.cm.photocomb.R;

/**
 * App-wide layouts that every MultiStateView shows for its loading, empty and error states.
 */
public class MultiConfigure {

	/**
	 * Read only when a state view is first inflated, so a change affects only views not inflated
	 * yet.
	 */
	static int emptyViewResId = R.layout.activity_empty;
	static int errorViewResId = R.layout.activity_error;
	static int loadingViewResId = R.layout.activity_loading;

	public static void setEmptyViewResId(int resId) {
		emptyViewResId = resId;
	}

	public static void setErrorViewResId(int resId) {
		errorViewResId = resId;
	}

	public static void setLoadingViewResId(int resId) {
		loadingViewResId = resId;
	}
}
