package com.cm.photocomb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Avatar cropping. showPickDialog is called right before the caller starts the camera or the
 * gallery and picks a new file for the crop to write; startPhotoZoom then opens the system crop
 * with request code 3, and getImageUri gives that file once the crop is back.
 */
public class PictureCutView_Share {
	private static final int REQUEST_CROP = 3;
	private static final int OUTPUT_SIZE = 300;

	private Uri imageUri;

	public PictureCutView_Share(Context context) {
	}

	public void showPickDialog(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "photocomb");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A new timestamped name on every pick, so a crop never writes over an earlier avatar
		// file.
		imageUri = Uri.fromFile(new File(dir, "head_" + System.currentTimeMillis() + ".jpg"));
	}

	/**
	 * context must be an Activity; the result comes back to its onActivityResult with request code
	 * 3.
	 */
	public void startPhotoZoom(Context context, Uri uri) {
		// Without an earlier pick a file is chosen here, so EXTRA_OUTPUT is never null.
		if (imageUri == null) {
			showPickDialog(context);
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", OUTPUT_SIZE);
		intent.putExtra("outputY", OUTPUT_SIZE);
		intent.putExtra("scale", true);
		// The cropped image goes to EXTRA_OUTPUT instead of travelling back as a bitmap inside the
		// result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", "JPEG");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		((Activity) context).startActivityForResult(intent, REQUEST_CROP);
	}

	public Uri getImageUri() {
		return imageUri;
	}
}
