package com.cm.photocomb.utils;

import android.content.Context;

/**
 * dp → px for the current screen density.
 */
public class DimenUtils {

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values. For example,
		// 3 dp at density 1.5 gives 5.
		return (int) (dp * density + 0.5f);
	}
}
