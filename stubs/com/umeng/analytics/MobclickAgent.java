package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics agent (usage statistics sent to Umeng). Nothing is recorded or
 * sent: every call is a no-op.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void openActivityDurationTrack(boolean open) {
	}
}
