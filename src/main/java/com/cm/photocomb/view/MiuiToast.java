/*
 * Wraps one platform Toast whose view is a TextView built in code. The private constructor does
 * all the setup, and the two MakeText factories only choose whether the toast sits at the top.
 * Each MiuiToast builds its Toast once, so show and cancel act on that same instance.
 */
package com.cm.photocomb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast in the app's own look (dark rounded box, white text, built in code), at the bottom or at
 * the top of the screen.
 */
public class MiuiToast {

	private Toast mToast;

	private MiuiToast(Context context, String text, boolean showLong, boolean top) {
		float density = context.getResources().getDisplayMetrics().density;
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		view.setGravity(Gravity.CENTER);
		// Sizes are given in dp and turned into pixels with the display density; at density 2, the
		// 16 dp side padding becomes 32 px.
		int padH = (int) (16 * density);
		int padV = (int) (10 * density);
		view.setPadding(padH, padV, padH, padV);
		GradientDrawable background = new GradientDrawable();
		// ARGB value with alpha 0xCC, so the black box is partly see-through.
		background.setColor(0xCC000000);
		background.setCornerRadius(6 * density);
		view.setBackgroundDrawable(background);
		mToast = new Toast(context);
		mToast.setView(view);
		mToast.setDuration(showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		// Without top the toast keeps the platform's default position; with it, the toast is
		// centred 60 dp below the top edge.
		if (top) {
			mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) (60 * density));
		}
	}

	public static MiuiToast MakeText(Context context, String text, boolean showLong) {
		return new MiuiToast(context, text, showLong, false);
	}

	public static MiuiToast MakeText(Context context, String text, boolean showLong, boolean top) {
		return new MiuiToast(context, text, showLong, top);
	}

	public void show() {
		mToast.show();
	}

	public void cancel() {
		mToast.cancel();
	}
}
