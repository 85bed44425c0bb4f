/*
 * Application subclass that stores itself in a static field at creation, initialises xUtils and
 * the bitmap loader, and exposes app-wide state through statics: the cached user, a lazily built
 * PhotoProc, toasts and persistent storage built on the instance. Instance lists hold photo,
 * person and contact data shared between screens. A registered activity list lets exit finish
 * every activity at once. Static helpers that use workApp work only after onCreate has run.
 */
package com.cm.photocomb.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.cm.photocomb.model.ContactModel;
import com.cm.photocomb.model.LocationModel;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.utils.FinalBitmap;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.PersistentUtils;
import com.cm.photocomb.view.MiuiToast;

import eldetor.PhotoProc;
import eldetor.PhotoProcDao;
import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class WorkApp extends Application {
	public static WorkApp workApp;
	public static int mScreenWidth, mScreenHeight;
	private static PhotoProc photoProc;
	public static LocationModel localtionModel = new LocationModel();
	public static UserInfoModel userMe;
	public static FinalBitmap finalBitmap;
	public static Boolean isShow = false;
	public static MiuiToast toast;
	public static MiuiToast toastTop;

	public List<List<XPhoto>> listRepeat = new ArrayList<List<XPhoto>>();
	public List<XPhoto> listToDeal = new ArrayList<XPhoto>();
	public List<XPhoto> listPerson = new ArrayList<XPhoto>();
	public List<ContactModel> listContact = new ArrayList<ContactModel>();
	public List<String> personIdList = new ArrayList<String>();
	public Map<String, String> thumbpathMap = new HashMap<String, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set first, because getShare and getPhotoProc pass workApp as their context.
		workApp = this;

		x.Ext.init(this);
		x.Ext.setDebug(LogUtils.DEBUG); // 是否输出debug日志

		finalBitmap = FinalBitmap.create(this);
	}

	/**
	 * 获取WorkApp的实例
	 * 
	 * @return
	 */
	public static WorkApp getInstance() {
		return workApp;
	}

	public static UserInfoModel getUserMe() {
		// Reloads from storage under user_alldata when nothing is cached or the cached user has an
		// empty code; a failed read is logged and falls through.
		if (userMe == null || TextUtils.isEmpty(userMe.getUserCode())) {
			try {
				userMe = getShare().getDao("user_alldata",
						UserInfoModel.class);
			} catch (Exception e) {
				LogUtils.e("getUserMe", e.getMessage());
			}
		}

		// The result is never null: a blank model is substituted, but it is not saved.
		if (userMe == null)
			userMe = new UserInfoModel();

		return userMe;
	}

	public static void setUserMe(UserInfoModel userMe) {
		WorkApp.userMe = userMe;
		// Saved under the same key that getUserMe reads, so a later reload returns this user.
		getShare().saveDao("user_alldata", userMe);
	}

	public static PersistentUtils getShare() {
		return PersistentUtils.getInstance(workApp);
	}

	public static PhotoProc getPhotoProc() {
		// Created on the first call with the application as context and reused afterwards.
		if (photoProc == null)
			photoProc = new PhotoProc(workApp);
		return photoProc;
	}

	private static PhotoProcDao photoProcDao;

	public static MiuiToast getToast(Context context, String msg) {
		// Each call makes a new toast and replaces the static reference.
		toast = MiuiToast.MakeText(context, msg, false);
		return toast;
	}

	public static MiuiToast getTopToast(Context context, String msg) {
		toastTop = MiuiToast.MakeText(context, msg, false, true);
		return toastTop;
	}

	/**
	 * Activities add themselves when created and remove themselves when destroyed, so exit only
	 * finishes live ones.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	// 添加Activity方法
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	// 遍历所有Activity并finish
	public void exit() {
		try {
			// Null entries are skipped; an exception part way through stops the loop and is
			// logged.
			for (Activity activity : mList) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

}
