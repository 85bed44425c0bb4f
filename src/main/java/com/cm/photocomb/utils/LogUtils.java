package com.cm.photocomb.utils;

import android.util.Log;

/**
 * Log wrapper. DEBUG also picks the debug server addresses in HttpConfig and turns on xUtils
 * debug logging; with it off nothing below d/i is written.
 */
public class LogUtils {
	public static final boolean DEBUG = true;
	private static final String TAG = "photocomb";

	/**
	 * The short forms log under the shared "photocomb" tag.
	 */
	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf writes a null msg as the text "null" instead of passing null on.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	// Errors are always written, whatever DEBUG says.
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
