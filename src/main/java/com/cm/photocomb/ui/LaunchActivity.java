/*
 * Runs a launch screen that signs the user back in, loads local album and contact data, and then
 * moves on to the next screen. In initData, when the stored is_NoLogin flag is false, it logs in
 * again with the saved phone credentials or the saved platform key, depending on the stored user
 * type. On success it stores the returned user and writes false to is_NoLogin again. onResume
 * picks the splash background and calls init once. init imports or refreshes album data, starts
 * two background threads, and after 2000 ms opens the guide screen or the main screen, depending
 * on the isLaunch flag.
 */
package com.cm.photocomb.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.DownloadImgManager;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.LoadImgModel;
import com.cm.photocomb.model.LoginModel;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * 启动页
 * 
 * 
 */
public class LaunchActivity extends BaseFragmentActivity {
	protected static final String TAG = LaunchActivity.class.getSimpleName();
	@ViewInject(R.id.img_bg)
	private ImageView img_bg;
	@ViewInject(R.id.img_festival)
	private ImageView img_festival;
	@ViewInject(R.id.txt_normal)
	private TextView txt_normal;
	private final int SPLASH_DISPLAY_LENGHT = 2000;
	/**
	 * Set on the first onResume so that later resumes do not repeat the import, the background
	 * threads or the delayed navigation.
	 */
	private boolean isInited = false;

	@Override
	protected int getCotentView() {
		return R.layout.activity_launch;
	}

	@Override
	protected void initString() {
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		if (!WorkApp.getShare().getBoolean("is_NoLogin")) {
			loginServer();
		}
	}

	/**
	 * The stored user's type picks the route: 0 replays the phone login from the saved LoginModel,
	 * and 1 to 3 use the third-party login. Any other type, or no stored user, sends no request.
	 */
	private void loginServer() {
		UserInfoModel userInfo = WorkApp.getUserMe();
		if (userInfo != null) {
			int platform = userInfo.getUserType();
			switch (platform) {
			case 0:// 手机登录
				LoginModel model = WorkApp.getShare().getDao("login_alldata", LoginModel.class);
				if(model != null){
					String phone = model.getMobile();
					String passWord = model.getPassWord();
					startLogin(phone, passWord);
				}
				break;
			case 1:
			case 2:
			case 3:// 第三方登录
				loginByPlatform(platform);
				break;
			}
		}
	}

	/**
	 * 账户登录
	 * 
	 * @param telephone
	 * @param password the stored MD5 of the password, sent as it is
	 */
	private void startLogin(String telephone, String password) {
		// The credentials go in a nested data object inside the base envelope. A JSONException is
		// only printed, so the request is still sent.
		JSONObject json = HttpJsonData.getJsonBase(true);
		JSONObject data = new JSONObject();
		try {
			data.put("mobile", telephone);
			data.put("password", password);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpBus().startHttp(HttpConfig.URL_LOGIN, json, new HttpBaseInter() {

			@Override
			public void onFailure(StateException e, String error_no) {
				MethodUtils.showToast(getApplicationContext(), getResources().getString(R.string.nonetwork));
				LogUtils.d(TAG, "onFailure");
			}

			@Override
			public void onHttpBaseSuccess(int flag, String errorInfo, String data) {
				// The credentials are saved under login_alldata, the key loginServer reads, even
				// when the reply carries no data.
				LoginModel model = new LoginModel();
				model.setMobile(telephone);
				model.setPassWord(password);
				model.setPhone(true);
				WorkApp.getShare().saveDao("login_alldata", model);
				// An empty reply leaves the stored user and the is_NoLogin flag as they were.
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject json = new JSONObject(data);
						UserInfoModel userinfo = new Gson().fromJson(json.optString("userInfo"), UserInfoModel.class);
						WorkApp.setUserMe(userinfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					WorkApp.getShare().put("is_NoLogin", false);
					LogUtils.d(TAG, "success");
				}
			}

			@Override
			public void onHttpBaseFinished(int flag, String errorInfo, String error_no) {
				LogUtils.d(TAG, "onHttpBaseFinished");
			}
		});
	}

	/**
	 * 第三方登录
	 * 
	 * @param loginMethod
	 */
	private void loginByPlatform(int loginMethod) {
		// These stay null when there is no stored user or LoginModel. org.json's put drops a key
		// whose value is null, but uid + "" turns a null uid into the text "null".
		String gender = null;
		String head = null;
		String screenName = null;
		String uid = null;
		UserInfoModel userInfo = WorkApp.getUserMe();
		LoginModel model = WorkApp.getShare().getDao("login_alldata", LoginModel.class);
		if(model != null){
			uid = model.getPlatformKey();
		}
		if (userInfo != null) {
			// Adding an empty string turns the gender value into a string.
			gender = userInfo.getGender() + "";
			head = userInfo.getHeadImg();
			screenName = userInfo.getNickName();
		}
		JSONObject json = HttpJsonData.getJsonBase(true);
		JSONObject data = new JSONObject();
		try {
			data.put("platformKey", uid + "");
			data.put("platform", loginMethod);
			data.put("gender", gender);
			data.put("headImg", head);
			data.put("nikeName", screenName);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpBus().startHttp(HttpConfig.URL_THIRD_LOGIN, json, new HttpBaseInter() {

			@Override
			public void onFailure(StateException e, String msg) {
				MethodUtils.showToast(getApplicationContext(), getResources().getString(R.string.nonetwork));
			}

			@Override
			public void onHttpBaseFinished(int flag, String errorInfo, String data) {
			}

			@Override
			public void onHttpBaseSuccess(int flag, String errorInfo, String data) {
				if (!TextUtils.isEmpty(data)) {
					UserInfoModel userinfo = new UserInfoModel();
					try {
						JSONObject json = new JSONObject(data);
						// The placeholder built above is replaced by the Gson result parsed from
						// the userInfo field.
						userinfo = new Gson().fromJson(json.optString("userInfo"), UserInfoModel.class);
						WorkApp.setUserMe(userinfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					WorkApp.getShare().put("is_NoLogin", false);
				}
			}
		});
	}
	/**
	 * 初始话数据
	 */
	private void init() {
		// The helper is given this context first, because every later AlbumHelper call in this
		// class depends on it.
		AlbumHelper.getHelper().init(this);
		// 获取联系人头像id集合
		WorkApp.workApp.personIdList = Database.getInstance(WorkApp.workApp).queryContactRelate();
		// On the first run the system album is imported through dealData. On later runs only
		// dealUpdateImg runs, and both paths end in gotoHome.
		Boolean isfrist = WorkApp.getShare().getBoolean("isfirst");
		if (isfrist) {
			WorkApp.getShare().put("isfirst", false);
			dealData();
		} else {
			AlbumHelper.getHelper().dealUpdateImg();
			gotoHome();
		}
	}

	private void dealData() {
		// 从系统相册导入
		AlbumHelper.getHelper().insertLcal();
		gotoHome();
	}

	private void gotoHome() {
		// Navigation waits 2000 ms on a Handler created in onResume, on the main thread. Both
		// branches call finish, so going back does not return to this screen.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				// When isLaunch is set, the guide screen opens and isLaunch, is_Update and
				// is_Disturb are all written false, so later launches go straight to MainActivity.
				Boolean isLaunch = WorkApp.getShare().getBoolean("isLaunch");
				if (isLaunch) {
					// 第一次安装进入引导页
					WorkApp.getShare().put("is_Update", false);// 是否需要更新
					WorkApp.getShare().put("isLaunch", false);
					WorkApp.getShare().put("is_Disturb", false);
					Intent indexIntent = new Intent(LaunchActivity.this, BootActivity.class);
					startActivity(indexIntent);
					finish();
				} else {

					Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}, 2000);

		// This thread runs alongside the delayed navigation, so listContact may not be filled yet
		// when the next screen starts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WorkApp.getPhotoProc();
				// 获取本地联系人列表
				WorkApp.workApp.listContact = AlbumHelper.getHelper().getContact();
			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				AlbumHelper.getHelper().saveThumPath(context);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		// The downloaded splash image is used only if the stored model is marked for update, has a
		// non-empty URL, diffCurTime on its end time returns a negative value, and the file exists
		// under ALBUM_PATH. Every other case falls back to setBottomShowTxt(true).
		LoadImgModel model = WorkApp.getShare().getDao("load_img", LoadImgModel.class);
		if (model != null && model.getIsUpdate() && !TextUtils.isEmpty(model.getImageUrl())) {
			// 判断是否到期
			if (MethodUtils.diffCurTime(model.getEndTime() + "") < 0) {
				File file = new File(DownloadImgManager.ALBUM_PATH + model.getFileName());
				if (file.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(DownloadImgManager.ALBUM_PATH + model.getFileName());
					// 设置背景图片
					img_bg.setImageBitmap(bm);
					// 设置底部文字
					setBottomShowTxt(false);
				} else {
					// 设置底部文字
					setBottomShowTxt(true);
				}
			} else {
				// 设置底部文字
				setBottomShowTxt(true);
			}
		} else {
			// 设置底部文字
			setBottomShowTxt(true);
		}
		// This flag is written true on every resume, not only the first.
		WorkApp.getShare().put("is_animation", true);
		if (!isInited) {
			isInited = true;
			init();
		}
		super.onResume();
		// The Umeng analytics resume call here is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	/**
	 * 设置显示的底部文字，参数当前未使用
	 */
	private void setBottomShowTxt(boolean isDefault) {
			// Both visibilities are set the same way on every call, so the festival image shows
			// and the normal text stays hidden.
			img_festival.setVisibility(View.VISIBLE);
			txt_normal.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
