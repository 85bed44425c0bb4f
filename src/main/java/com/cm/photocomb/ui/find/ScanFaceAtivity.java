/*
 * Shows a camera preview on a SurfaceView, takes one picture when the right-hand button is pressed
 * and uploads it to URL_SCAN_FACE. On success it opens ScanResultActivity with the response and
 * finishes. Opening the camera depends on the surface: onResume opens it directly when the surface
 * already exists and otherwise waits for surfaceCreated, while onPause stops and closes it.
 * isShooting blocks a second capture from takePicture until restartPreview clears it after a
 * decode or server failure.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.ralreno.oncon.barcode.camera.CameraManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 一扫即走：相机预览，拍下人脸后上传 URL_SCAN_FACE，把返回的 data（ScanResultModel 的 JSON）交给
 * ScanResultActivity 显示
 */
public class ScanFaceAtivity extends BaseFragmentActivity implements SurfaceHolder.Callback {
	public static String TAG = ScanFaceAtivity.class.getSimpleName();

	@ViewInject(R.id.preview_view)
	private SurfaceView preview_view;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.txt_right)
	private TextView txt_right;
	@ViewInject(R.id.txt_find_pw)
	private TextView txt_find_pw;

	private CameraManager cameraManager;
	/**
	 * True between surfaceCreated and surfaceDestroyed; decides whether onResume can open the
	 * camera now or must wait for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Blocks repeat taps while a picture is being taken or uploaded.
	 */
	private boolean isShooting;

	@Override
	protected int getCotentView() {
		return R.layout.activity_scan_face;
	}

	@Override
	protected void initView() {
		cameraManager = new CameraManager(getApplication());
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(getString(R.string.sc_scan_face_title));
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText(getString(R.string.sc_scan_face_shoot));
		txt_find_pw.setVisibility(View.GONE);
		MethodUtils.showToast(context.getApplicationContext(), getString(R.string.sc_scan_face_tip));
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = preview_view.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		// When a surface exists the callback stays registered, so surfaceDestroyed can still clear
		// hasSurface.
		if (!hasSurface) {
			preview_view.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Returns early when already open, so repeated calls do nothing.
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// setDisplayOrientation turns only the preview, not the picture data; upload rotates
			// the decoded bitmap separately.
			cameraManager.getCamera().setDisplayOrientation(90);
			cameraManager.startPreview();
		} catch (IOException e) {
			Log.w(TAG, e);
			MethodUtils.showToast(context.getApplicationContext(), getString(R.string.msg_camera_framework_bug));
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			MethodUtils.showToast(context.getApplicationContext(), getString(R.string.msg_camera_framework_bug));
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Event(value = { R.id.txt_back, R.id.txt_right })
	private void onNewClick(View view) {
		switch (view.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_right:
			// Ignored while the camera is closed or a capture is already running.
			if (!cameraManager.isOpen() || isShooting) {
				return;
			}
			isShooting = true;
			cameraManager.getCamera().takePicture(null, null, new Camera.PictureCallback() {

				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// The frame stays frozen while uploading; restartPreview resumes it on
					// failure.
					cameraManager.stopPreview();
					upload(data);
				}
			});
			break;
		}
	}

	/**
	 * 缩到长边不超过 640 像素、转正方向后以 Base64 上传
	 */
	private void upload(byte[] data) {
		Bitmap bitmap = null;
		if (data != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			// The same halving as a size cap. A 1920x1080 JPEG gives 1920, then 960, then 480, so
			// inSampleSize 4 decodes it as 480x270.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 640) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		if (bitmap == null) {
			MethodUtils.showToast(context.getApplicationContext(), getString(R.string.msg_camera_framework_bug));
			restartPreview();
			return;
		}
		Matrix matrix = new Matrix();
		// A fixed 270-degree turn regardless of device orientation; the 480x270 example becomes
		// 270x480.
		matrix.postRotate(270);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		// The photo goes in as the string from bitmaptoString under data.photoFile, inside the
		// base JSON from HttpJsonData.
		JSONObject json = HttpJsonData.getJsonBase();
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("photoFile", MethodUtils.bitmaptoString(bitmap));
			json.put("data", jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ProgressDialogUtil.startProgress(context, getString(R.string.sc_scan_face_wait));
		new HttpBus().startHttp(HttpConfig.URL_SCAN_FACE, json, new HttpBaseInter() {

			@Override
			public void onHttpBaseSuccess(int StateCode, String info, String response) throws JSONException {
				ProgressDialogUtil.stopProgress();
				// An empty response counts as a failure: info is shown and the preview restarts
				// for another try.
				if (TextUtils.isEmpty(response)) {
					MethodUtils.showToast(context.getApplicationContext(), info);
					restartPreview();
					return;
				}
				// The raw response string is passed on unparsed; finishing means Back from the
				// result skips the camera.
				Intent intent = new Intent(context, ScanResultActivity.class);
				intent.putExtra(IntentCom.Intent_data, response);
				startActivity(intent);
				finish();
			}

			@Override
			public void onHttpBaseFinished(int StateCode, String info, String response) {
				ProgressDialogUtil.stopProgress();
				MethodUtils.showToast(context.getApplicationContext(), info);
				restartPreview();
			}

			@Override
			public void onFailure(StateException exception, String result) {
				ProgressDialogUtil.stopProgress();
				MethodUtils.showToast(context.getApplicationContext(), result);
				restartPreview();
			}
		});
	}

	/**
	 * Clears the capture guard before restarting, so the shoot button works again.
	 */
	private void restartPreview() {
		isShooting = false;
		cameraManager.startPreview();
	}
}
