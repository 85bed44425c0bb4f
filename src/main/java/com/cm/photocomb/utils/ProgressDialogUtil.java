package com.cm.photocomb.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One app-wide progress dialog: starting a new one closes the one still showing.
 */
public class ProgressDialogUtil {
	private static ProgressDialog progressDialog;

	public static void startProgress(Context context, String message) {
		// The earlier dialog is closed first, so it cannot be left on screen with nothing pointing
		// to it.
		stopProgress();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		// The dialog is not cancelable, so it closes only through stopProgress.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void stopProgress() {
		if (progressDialog != null) {
			try {
				// The activity that owned the dialog may already be gone.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				LogUtils.e(e.toString());
			}
			// The field is cleared even when dismiss threw, so a second stop does nothing.
			progressDialog = null;
		}
	}
}
