/*
 * Asks the server for version info, stores the person totals and an update flag in persistent
 * storage, and shows an update dialog when a newer build exists. Confirming the dialog creates a
 * progress notification and starts a background thread that downloads the APK to the external
 * download folder, refreshing the notification about every ten percent. On a complete download, a
 * handler on the creating thread cancels the notification and opens the installer, but only when
 * the APK's package name and signatures match the installed app. createNotification has to run
 * before the download, because the thread writes to contentView and notificationManager.
 */
package com.cm.photocomb.dao;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dialog.UpdateVersionDialog;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.VersionModel;
import com.cm.photocomb.ui.MainActivity;
import com.cm.photocomb.utils.MethodUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {
	private NotificationManager notificationManager;
	private PendingIntent pendingIntent;
	private Intent updateIntent;
	private RemoteViews contentView;
	private Notification notification;
	private UICallBackDao uICallBackDao;

	private Context mContext;
	private boolean cancelUpdate = false;
	private String app_name;
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 0;

	/**
	 * A single id is used, so each notify replaces the previous notification and cancel removes
	 * it.
	 */
	private int notification_id = 0;
	private int progress;
	private String mSavePath;
	private VersionModel versionModel;
	private UpdateVersionDialog updateDialog;
	/**
	 * When true, an up-to-date result is reported with a toast; when false the check stays silent.
	 */
	private boolean isTip = true;

	public DownloadManager(Context context, boolean isTip,
			UICallBackDao uICallBackDao) {
		super();
		this.mContext = context;
		this.isTip = isTip;
		this.uICallBackDao = uICallBackDao;
		app_name = context.getString(R.string.app_name);
	}

	public void updateVersion() {
		// The body is the base JSON plus a data object with the installed version code and
		// platform; a JSON error is only printed and the request is still sent.
		JSONObject json = HttpJsonData.getJsonBase();
		JSONObject data = new JSONObject();
		try {
			data.put("versionCode", MethodUtils.getVersionCode());
			data.put("versionType", "android");
			json.put("data", data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		new HttpBus().startHttp(HttpConfig.URL_GET_VERSIONINFO, json,
				new HttpBaseInter() {

					@Override
					public void onHttpBaseSuccess(int result,
							String resultDesc, String data)
							throws JSONException {
						// An empty payload skips everything, including the UI callback.
						if (!TextUtils.isEmpty(data)) {
							Gson gson = new Gson();
							JSONObject json = new JSONObject(data);

							String totalPerson = json.optString("totalPerson");
							String bbTotalPerson = json
									.optString("bbTotalPerson");
							WorkApp.getShare().put("total_person",
									totalPerson);
							WorkApp.getShare().put("bbTotalPerson",
									bbTotalPerson);
							versionModel = gson.fromJson(json
									.optString("version"), VersionModel.class);
							// The isupdate flag is stored whether or not the dialog is then shown.
							if (versionModel.isUpdate()) {
								WorkApp.getShare().put("isupdate", true);

								updateDialog = new UpdateVersionDialog(
										mContext,
										versionModel, new UpdateVersionDialog.UpdateVersion() {

											@Override
											public void update() {
												createNotification();
												downloadApk();
											}
										});
								// The dialog appears only when the server code is above the one
								// stored under update_version_code, e.g. server 13 against stored
								// 12 shows it, while 12 against 12 stays silent.
								if (versionModel.getVersionCode() > WorkApp
										.getShare().getInt(
												"update_version_code")) {
									updateDialog.show();
								}
							} else {
								WorkApp.getShare().put("isupdate", false);
								if (isTip) {
									MethodUtils.showToast(
											mContext,
											"猴赛雷，目前已是最新版本啦");
								}
							}
							// Called with 1 after any non-empty response, whether or not an update
							// exists.
							uICallBackDao.callBack(1);
						}
					}

					@Override
					public void onHttpBaseFinished(int result,
							String resultDesc, String data) {

					}

					@Override
					public void onFailure(StateException error, String msg) {
						// On failure only a toast is shown and uICallBackDao is not called.
						MethodUtils.showToast(mContext, "亲，快检测网络是否异常");

					}
				});

	}

	public void createNotification() {
		notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence tickerText = "开始下载";
		contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.content_view);
		contentView.setTextViewText(R.id.notificationTitle, "正在下载");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		// A max of 100 lets the percent computed by the download thread be passed straight in.
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);

		updateIntent = new Intent(mContext, MainActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// SINGLE_TOP brings an existing MainActivity forward instead of stacking a new one;
		// FLAG_IMMUTABLE keeps the intent from being changed by whoever sends it.
		pendingIntent = PendingIntent.getActivity(mContext, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);

		notification = new Notification.Builder(WorkApp.getInstance())
				.setSmallIcon(R.drawable.logo).setTicker(tickerText)
				.setContent(contentView).setAutoCancel(true)
				.setContentIntent(pendingIntent).getNotification();
		notificationManager.notify(notification_id, notification);
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * Bound to the looper of the thread that built this manager, so installApk runs there and not
	 * on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_OK:
				if (notificationManager != null) {
					// Install runs only if a notification was created first.
					notificationManager.cancel(notification_id);
					installApk();
				}
				break;
			case DOWN_ERROR:
				notification = new Notification.Builder(WorkApp.getInstance())
						.setContentTitle(app_name).setContentText("下载失败")
						.setContentIntent(pendingIntent).getNotification();
				break;
			default:
				break;
			}
		}
	};

	private void installApk() {
		// Must match the path the download thread wrote: mSavePath plus
		// photocomb_<versionCode>.apk, e.g. photocomb_13.apk.
		File apkfile = new File(mSavePath, "photocomb_"
				+ versionModel.getVersionCode() + ".apk");
		if (!apkfile.exists()) {
			return;
		}
		// A file whose package or signing certificates differ from the installed app is deleted
		// and never offered for install.
		if (!isSignedAsThisApp(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent intents = new Intent();
		Uri apk = Uri.parse("file://" + apkfile.toString());
		intents.setAction("android.intent.action.VIEW");
		intents.addCategory("android.intent.category.DEFAULT");
		intents.setType("application/vnd.android.package-archive");
		intents.setData(apk);
		intents.setDataAndType(apk, "application/vnd.android.package-archive");
		intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intents);
	}

	private boolean isSignedAsThisApp(File apkfile) {
		PackageManager pm = mContext.getPackageManager();
		String packageName = mContext.getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(),
				PackageManager.GET_SIGNATURES);
		// Unreadable archives, unsigned ones and ones that declare another package are rejected
		// before any certificate comparison.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so the same certificates in a
			// different order do not match.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "download";
					URL url = new URL(versionModel.getUpdateUrl());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// This is the length the server reports; when it is -1 (unknown), totalSize
					// can never equal it, so install is never triggered.
					int updateTotalSize = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, "photocomb_"
							+ versionModel.getVersionCode() + ".apk");
					// An older file for the same version is replaced.
					if (apkFile.exists()) {
						apkFile.delete();
						apkFile.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					long totalSize = 0L;
					byte[] buffer = new byte[1024 * 4];
					while (true) {
						int readsize = is.read(buffer);
						if (readsize > 0) {
							fos.write(buffer, 0, readsize);
							totalSize += readsize;
							// refresh the notification only every 10 percent
							if (count == 0
									|| (int) (totalSize * 100L / updateTotalSize) - 10 > count) {
								count += 10;
								// Float division avoids integer truncation: 3 MB of 10 MB gives
								// 30.
								progress = (int) (((float) totalSize / updateTotalSize) * 100);
								contentView.setTextViewText(
										R.id.notificationPercent, progress
												+ "%");
								contentView
										.setProgressBar(
												R.id.notificationProgress, 100,
												progress, false);
								notificationManager.notify(notification_id,
										notification);
							}
						} else {
							// At end of stream, only a byte count equal to the reported length
							// counts as complete and triggers install through the handler; a short
							// download just closes the streams.
							if (totalSize == updateTotalSize) {
								progress = (int) (((float) totalSize / updateTotalSize) * 100);
								contentView.setTextViewText(
										R.id.notificationPercent, progress
												+ "%");
								contentView.setProgressBar(
										R.id.notificationProgress, 100,
										progress, false);
								notificationManager.notify(notification_id,
										notification);
								mHandler.sendEmptyMessage(DOWN_OK);
							}
							fos.close();
							is.close();
							break;
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
