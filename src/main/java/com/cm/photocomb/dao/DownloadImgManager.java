/*
 * Asks the server for the launch image settings with an empty data object, parses the reply with
 * Gson into LoadImgModel and saves it under load_img. When the reply marks an update and carries a
 * URL, the image is downloaded with xUtils into ALBUM_PATH under the model's file name. If the
 * server left the name out, it is taken from the URL. Network and download errors are only logged.
 */
package com.cm.photocomb.dao;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.LoadImgModel;
import com.cm.photocomb.utils.LogUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Fetches the launch-screen image settings (LoadingImage.json), keeps them under the pref
 * "load_img" and downloads the image into ALBUM_PATH, where LaunchActivity looks for it by file
 * name.
 */
public class DownloadImgManager {
	private static final String TAG = DownloadImgManager.class.getSimpleName();
	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/photocomb/loadimg/";

	/**
	 * The context is not kept, and the manager holds no state.
	 */
	public DownloadImgManager(Context context) {
	}

	public void loadingImg() {
		JSONObject json = HttpJsonData.getJsonBase();
		try {
			json.put("data", new JSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpBus().startHttp(HttpConfig.URL_LOADING_IMG, json, new HttpBaseInter() {

			@Override
			public void onHttpBaseSuccess(int StateCode, String info, String response)
					throws JSONException {
				if (TextUtils.isEmpty(response)) {
					return;
				}
				LoadImgModel model = new Gson().fromJson(response, LoadImgModel.class);
				if (model == null) {
					return;
				}
				String url = model.getImageUrl();
				if (TextUtils.isEmpty(model.getFileName()) && !TextUtils.isEmpty(url)) {
					// Example: a URL ending in /img/launch_01.jpg gives the name launch_01.jpg.
					// With no slash in the URL, lastIndexOf returns -1 and the whole URL is used.
					model.setFileName(url.substring(url.lastIndexOf('/') + 1));
				}
				// The model is saved before the download starts, so the stored file name can point
				// to a file that is not on disk yet or whose download failed.
				WorkApp.getShare().saveDao("load_img", model);
				if (model.getIsUpdate() && !TextUtils.isEmpty(url)) {
					download(url, ALBUM_PATH + model.getFileName());
				}
			}

			@Override
			public void onHttpBaseFinished(int StateCode, String info, String response) {
				LogUtils.d(TAG, "onHttpBaseFinished " + info);
			}

			@Override
			public void onFailure(StateException e, String msg) {
				LogUtils.d(TAG, "onFailure " + msg);
			}
		});
	}

	/**
	 * An image already on disk under that name is not fetched again.
	 */
	private void download(String url, String savePath) {
		File file = new File(savePath);
		// The check is by name only, so a changed image must come with a new file name to be
		// fetched.
		if (file.exists()) {
			return;
		}
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(savePath);
		x.http().get(params, new Callback.CommonCallback<File>() {

			@Override
			public void onSuccess(File result) {
				LogUtils.d(TAG, "saved " + result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.e(TAG, ex.toString());
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
