/*
 * Runs a camera preview that feeds each frame to a face-tracking overlay view, and uses the face
 * ID the overlay reports as the private album password. The Intent extra "type" picks the mode: 0
 * stores the reported ID, and any other value compares it with the stored one. initData loads the
 * tracker from a saved memory file or creates a new one. The surface callbacks open the camera and
 * attach a preview callback that copies frames into the overlay's buffers, and onPause pauses
 * frame processing, saves the tracker memory and releases the camera.
 */
package com.cm.photocomb.ui.album;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.UICallBackDao;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.ProcessImageAndDrawResults;
import com.luxand.FSDK;
import com.ralreno.oncon.barcode.camera.CameraManager;

import java.io.IOException;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NewApi")
public class SetFacePwdActivity extends BaseFragmentActivity implements SurfaceHolder.Callback {
	public static String TAG = SetFacePwdActivity.class.getSimpleName();

	/**
	 * Overlay view that holds the tracker, the frame buffers and the stop flags, which this
	 * activity shares with the preview callback and the pause logic.
	 */
	private ProcessImageAndDrawResults mDraw;

	@ViewInject(R.id.preview_view)
	private SurfaceView preview_view;

	@ViewInject(R.id.capture_crop_layout)
	private RelativeLayout capture_crop_layout;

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
	 * Set true by surfaceCreated and false by surfaceDestroyed; onResume reads it to choose
	 * between opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Name of the file under the app data directory that initData loads tracker memory from and
	 * onPause saves it to.
	 */
	private final String database = "Memory50.dat";
	/**
	 * Set true in surfaceDestroyed so the preview callback stops copying frames, and cleared again
	 * in surfaceCreated.
	 */
	boolean mFinished;// 线程是否完成
	private int type;// 0设置密码 1验证密码
	
	private int maxTime = 0;

	@Override
	protected int getCotentView() {
		return R.layout.activity_scan_face;
	}

	@Override
	protected void initView() {
		cameraManager = new CameraManager(getApplication());
		capture_crop_layout.setVisibility(8);
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText("手势锁");
		type = getIntent().getIntExtra("type", -1);
		if (type == 0) {
			txt_title.setText("设置人像密码");
			txt_find_pw.setVisibility(View.GONE);
		} else {
			txt_title.setText("扫描人像验证");
			txt_find_pw.setVisibility(View.VISIBLE);
		}

		// When a gesture password is enabled, the button that switches to the gesture lock is
		// hidden.
		boolean is_disturb = WorkApp.getShare().getBoolean("is_Gesture_PW");
		if (is_disturb) {
			txt_right.setVisibility(View.GONE);
		} else {
			txt_right.setVisibility(View.VISIBLE);
		}
		MethodUtils.showToast(context.getApplicationContext(),
				"主人，请深情对视屏幕2秒");
	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initData() {
		hasSurface = false;
		// A missing extra yields -1, and the activity then closes before any tracker or overlay is
		// built.
		type = getIntent().getIntExtra("type", -1);// 0设置密码 1验证密码
		if (type == -1) {
			finish();
		} else {
			mDraw = new ProcessImageAndDrawResults(this,
					new UICallBackDao() {

						@Override
						public void callBack(long responseJson) {
							long IDS = responseJson;
							if(!isDeal){
								isDeal = true;
								doScan(IDS);
							}
							
						}
					});

			// create tracker:
			mDraw.mTracker = new FSDK.HTracker();
			String templatePath = getApplicationInfo().dataDir
					+ "/" + database;
			// Loading the saved memory first lets faces remembered in earlier sessions keep their
			// IDs; only if loading fails is an empty tracker created.
			if (FSDK.LoadTrackerMemoryFromFile(mDraw.mTracker, templatePath) != FSDK.FSDKE_OK) {
				int res = FSDK.CreateTracker(mDraw.mTracker);
				if (res != FSDK.FSDKE_OK)
					showErrorAndClose("Error creating tracker", res);
			}

			// The code treats a nonzero value written here as the position in the parameter string
			// where setting failed.
			int[] errpos = new int[1];
			FSDK.SetTrackerMultipleParameters(
							mDraw.mTracker,
							"ContinuousVideoFeed=true;"
									+ "RecognitionPrecision=0;" + "Threshold=0.997;"
									+ "Threshold2=0.9995;" + "ThresholdFeed=0.97;"
									+ "MemoryLimit=1000;"
									+ "HandleArbitraryRotations=true;"
									+ "DetermineFaceRotationAngle=false;"
									+ "InternalResizeWidth=100;"
									+ "FaceDetectionThreshold=3;", errpos);
			if (errpos[0] != 0)
				showErrorAndClose(
						"Error setting tracker parameters, position",
						errpos[0]);

			// The overlay is added on top of the inflated layout, so it draws over the camera
			// preview.
			addContentView(mDraw, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	// Show error message and close the application
	public void showErrorAndClose(String error, int code) {
		// Pressing Ok kills the whole process rather than just finishing this activity.
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setMessage(error + ": " + code)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int whichButton) {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}).show();
	}

	// Display a short message
	public void showMessage(final String message) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setCancelable(false).show();
	}

	/**
	 * Frame processing flags are cleared before the camera is opened, so the first delivered frame
	 * is not skipped by a stale stop request.
	 */
	protected void onResume() {// 自动运行的
		super.onResume();
		resumeProcessingFrames();
		resetStatusView();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera can open now; otherwise opening waits for
		// surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mFinished = false;
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	/**
	 * onResume and surfaceCreated can both call this, so an already-open camera makes it return
	 * without attaching a second callback.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			Log.w(TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			if (hasSurface) {
				cameraManager.startPreview();
			}
			cameraManager.getCamera().setPreviewDisplay(surfaceHolder);
			cameraManager.getCamera().setPreviewCallback(new Camera.PreviewCallback() {
						@Override
						public void onPreviewFrame(byte[] data, Camera camera) {
							// Buffers are allocated once, on the first frame, from the preview
							// size: for 640x480 the RGB buffer holds 640*3*480 = 921600 bytes, and
							// the YUV buffer matches the frame length. Each later frame is copied
							// into the YUV buffer, and invalidate asks the overlay to redraw with
							// that copy.
							if (mDraw != null && !mFinished) {
								if (mDraw.mYUVData == null) {
									Camera.Parameters params = camera
											.getParameters();
									mDraw.mImageWidth = params
											.getPreviewSize().width;
									mDraw.mImageHeight = params
											.getPreviewSize().height;
									// 注意这里的数据存储格式是24位的，也正是因为这个格式对应着缓冲区的大小。
									// 因为实时图片有宽度和高度，题外，必须是按行存储的
									mDraw.mRGBData = new byte[mDraw.mImageWidth * 3
											* mDraw.mImageHeight];
									mDraw.mYUVData = new byte[data.length];
								}
								System.arraycopy(data, 0, mDraw.mYUVData,
										0, data.length);
								mDraw.invalidate();
							}
						}
					});
		} catch (IOException ioe) {
			// IO and runtime failures both end in the same dialog, after the exception is logged.
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.show();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		mFinished = true;
		if (cameraManager != null) {
			if (cameraManager.getCamera() != null) {
				cameraManager.getCamera().setPreviewCallback(null);
				cameraManager.getCamera().setOneShotPreviewCallback(null);

			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (cameraManager.getCamera() != null) {
			Camera.Parameters parameters = cameraManager.getCamera()
					.getParameters();

			// In portrait the display is turned 90 degrees and the overlay is told that frames are
			// rotated.
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				parameters.set("orientation", "portrait");
				cameraManager.getCamera().setDisplayOrientation(90);
				mDraw.rotated = true;
			} else {
				parameters.set("orientation", "landscape");
				cameraManager.getCamera().setDisplayOrientation(0);
			}

			// If any setter throws, setParameters is skipped entirely, but the preview still
			// restarts below.
			try {
				parameters.setPreviewFrameRate(10);

				parameters.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

				cameraManager.getCamera().setParameters(parameters);
			} catch (Exception e) {
			}

			cameraManager.getCamera().startPreview();
		}
	}

	private int viewWidth = 0;
	private int viewHeight = 0;

	@SuppressWarnings("deprecation")
	private Camera.Size findPreviewSizeByScreen(Camera.Parameters parameters) {
		// 首先进行判断如果界面没有指定预览界面宽高的情况下
		if (viewWidth == 0 || viewHeight == 0) {
			return cameraManager.getCamera().new Size(MethodUtils.getScreenWH(context).heightPixels,
					MethodUtils.getScreenWH(context).widthPixels);
		} else {
			int max = (int) Math.max(viewWidth, viewHeight);
			int min = (int) Math.min(viewWidth, viewHeight);
			Camera.Size size = cameraManager.getCamera().new Size(max, min);
			return size;
		}
	}

	protected void onPause() {// 自动运行的
		super.onPause();

		// Processing is paused first, so the tracker is saved only after the overlay reports
		// stopped or after the wait runs out.
		pauseProcessingFrames();

		// save the tracker memory with all remembered faces for the next time
		String templatePath = getApplicationInfo().dataDir
				+ "/" + database;
		FSDK.SaveTrackerMemoryToFile(mDraw.mTracker,
				templatePath);

		cameraManager.stopPreview();
		cameraManager.closeDriver();

		// The holder callback is removed only when there is no surface; a live surface keeps it
		// registered.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	private void resetStatusView() {
	}

	/**
	 * Mode 0 stores the ID as pri_album_pw and clears is_No_SetPri_Album before opening the album.
	 * Any other mode compares the ID with the stored value. On a mismatch, isDeal is cleared after
	 * 3000 ms, so the next reported ID is tried only after three seconds. On a match, isDeal stays
	 * true and the pending toast is cancelled.
	 */
	private void doScan(long IDs) {// 0设置密码 1验证密码
		if (type == 0) {
			// 设置密码
			try {
				WorkApp.getShare().put("is_No_SetPri_Album",
						false);
				WorkApp.getShare().put("pri_album_pw",
						IDs);
				MethodUtils.showToast(context.getApplicationContext(), "设置成功");
				Intent in = new Intent(context, PrivacyALbumActivity.class);
				startActivity(in);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			long id =  WorkApp.getShare().getLong(
					"pri_album_pw");
			if (id == IDs) {
				MethodUtils.showToast(context.getApplicationContext(), "登录成功");
				Intent in = new Intent(context, PrivacyALbumActivity.class);
				startActivity(in);
				isDeal = true;
				if(WorkApp.toast !=null){
					WorkApp.toast.cancel();
				}
				finish();
			} else {
					MethodUtils.showToast(context.getApplicationContext(),
							"刚才的对视不够深情，咱们再试一次");
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							isDeal = false;
						}
					}, 3000);
				
			}
		}
	}
	
	/**
	 * While true, IDs reported by the overlay are ignored.
	 */
	private boolean isDeal = false;

	/**
	 * The right button opens the gesture lock, in verify mode (1) when a gesture password is
	 * stored and in set mode (0) otherwise.
	 */
	@Event(value = { R.id.txt_back, R.id.txt_right,R.id.txt_find_pw })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_find_pw:
			Intent intentFind = new Intent(context,
					setFindWordActivity.class);
			startActivity(intentFind);
			finish();
			break;
		case R.id.txt_right:
			if (!TextUtils.isEmpty(WorkApp.getShare().getString("pri_album_gesture_pw"))) {
				type = 1;
			} else {
				type = 0;
			}
			Intent intent = new Intent(context, GesturePwdActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
			break;
		}

	}

	/**
	 * Raises the stop request and then polls the overlay's stopped flag up to 100 times, 10 ms
	 * apart, so the wait lasts at most about one second.
	 */
	private void pauseProcessingFrames() {
		mDraw.mStopping = 1;
		for (int i = 0; i < 100; i++) {
			if (mDraw.mStopped != 0)
				break;
			try {
				Thread.sleep(10);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Clears both flags so the overlay handles frames again.
	 */
	private void resumeProcessingFrames() {
		mDraw.mStopped = 0;
		mDraw.mStopping = 0;
	}

}
