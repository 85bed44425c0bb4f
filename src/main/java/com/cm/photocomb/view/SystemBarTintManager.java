/*
 * Adds one plain view to the activity's decor view, pinned to the top and as tall as the status
 * bar, and leaves it hidden. setStatusBarTintEnabled toggles its visibility and
 * setStatusBarTintResource sets its background, so both act on that same view.
 */
package com.cm.photocomb.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a coloured strip behind the translucent status bar (API 19+): a view of status-bar
 * height added on top of the window's decor view.
 */
public class SystemBarTintManager {

	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		decorViewGroup.addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}

	private static int getStatusBarHeight(Activity activity) {
		// The height comes from the platform's status_bar_height dimension; without that resource
		// it is 0, and the strip stays empty even when enabled.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}
}
