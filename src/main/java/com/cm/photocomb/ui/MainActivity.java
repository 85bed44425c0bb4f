/*
 * Hosts the app's main screen. It tints the status bar on API 19 and up, puts a HomeActivity
 * fragment in the content frame and a MenuFragment in the drawer's menu frame, starts
 * MessageService, and registers a receiver for push broadcasts. Each location result posts device
 * details to the server and starts an image download. Back presses, and touches in the upper half
 * of the screen, first take the index grids (and, for back, the album) out of edit mode; otherwise
 * back sends the app to the home screen and touches reach the registered listeners. Push messages
 * are dispatched by type to a dialog, a shared flag, a toast, a notification or a forced logout.
 */
package com.cm.photocomb.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.ShareSDK;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.ItemGridItemAdapter;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.DownloadImgManager;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.dialog.NotificationDialog;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.LocationModel;
import com.cm.photocomb.model.PushResultModel;
import com.cm.photocomb.service.MessageService;
import com.cm.photocomb.ui.album.AlbumMainFragment;
import com.cm.photocomb.ui.index.IndexMainFragment;
import com.cm.photocomb.ui.menu.EditUsrInfoActivity;
import com.cm.photocomb.ui.menu.MenuFragment;
import com.cm.photocomb.ui.more.MsgCenterActivity;
import com.cm.photocomb.utils.BaiduLocation;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ShareSdkUtils;
import com.cm.photocomb.view.MultiConfigure;
import com.cm.photocomb.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Set in onCreate so other classes can reach the current activity.
	 */
	public static MainActivity instance = null;
	/**
	 * Static so other classes can open or close the drawer; assigned in initView.
	 */
	public static DrawerLayout mDrawerLayout;
	private Fragment mContent;
	private long exitTime = 0;
	private MessageReceiver messageReceiver;
	/**
	 * Notified in registration order from dispatchTouchEvent; ArrayList allows duplicates, so a
	 * listener added twice is called twice.
	 */
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MainActivity.MyTouchListener>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// API 19 is KitKat, where FLAG_TRANSLUCENT_STATUS exists; the tint manager paints the
		// headcolor behind the now translucent status bar.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);

			// 自定义颜色
			tintManager.setStatusBarTintResource(R.color.headcolor);
		}

		setContentView(R.layout.layout_main);
		instance = this;
		initView();

		// Clears the "isupdate" flag on every creation of this activity.
		WorkApp.getShare().put("isupdate", false);
		FileUtils.doRestore(this);
		// Global layout IDs that MultiConfigure uses for its empty, loading and error state views.
		MultiConfigure.setEmptyViewResId(R.layout.activity_empty);
		MultiConfigure.setLoadingViewResId(R.layout.activity_loading);
		MultiConfigure.setErrorViewResId(R.layout.activity_error);
		// 定位成功后的逻辑
		BaiduLocation baiduLcoation = new BaiduLocation(this);
		baiduLcoation.initlocacal();
		// Each time this callback fires, a device report and a new DownloadImgManager load are
		// started.
		baiduLcoation.setOnBackLocation(new BaiduLocation.BackLocation() {
			@Override
			public void returnLcoation(LocationModel locationModel) {

				updateDevice();
				DownloadImgManager download = new DownloadImgManager(
						MainActivity.this);
				download.loadingImg();
			}
		});

		Intent startServiceIntent = new Intent();
		startServiceIntent.setClass(this, MessageService.class);
		startService(startServiceIntent);

		// The receiver is unregistered in onDestroy; it needs the enclosing activity to show
		// notifications and start activities.
		messageReceiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cm.photocomb.push.message");
		// Only senders holding the app's signature permission reach it: MessageService, not other apps
		registerReceiver(messageReceiver, intentFilter, "com.cm.photocomb.permission.PUSH_MESSAGE", null);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initView() {
		// On first creation mContent is null, so a new HomeActivity fragment is made and placed in
		// the content frame.
		if (mContent == null) {
			mContent = new HomeActivity();
		}

		// set the Above View
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();
		// set the Behind View
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MenuFragment()).commit();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ShareSDK.initSDK(this);
	}

	/**
	 * Builds the request from HttpJsonData's base object, with a nested "data" object of version,
	 * device ID, OS code 0, MAC, model, OS release, carrier, resolution and manufacturer.
	 */
	private void updateDevice() {
		JSONObject json = HttpJsonData.getJsonBase();
		JSONObject data = new JSONObject();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			data.put("currentVersion", MethodUtils.getAppVersionName());
			String deviceId = MethodUtils.getUniqueIdForMessageService(this);
			data.put("deviceId", deviceId);
			LogUtils.d(TAG, deviceId + "");
			data.put("deviceOs", 0);
			// mobileNumber is sent only when is_NoLogin is not set; push type 8 sets that flag.
			if (!WorkApp.getShare().getBoolean("is_NoLogin")) {
				data.put("mobileNumber", WorkApp.getUserMe().getMobile());
			}
			data.put("deviceMac", MethodUtils.getMac());
			data.put("deviceModel", android.os.Build.MODEL);
			data.put("deviceVersion", android.os.Build.VERSION.RELEASE);
			data.put("serviceProvider", MethodUtils.getSimOperatorInfo());
			data.put("deviceResolution", MethodUtils.getMetre(this));
			data.put("manufacturer", android.os.Build.MANUFACTURER);
			// Attached last: if an earlier put throws, the request is still sent, but without a
			// "data" field.
			json.put("data", data);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		HttpBus mHttpBus = new HttpBus();
		// All three callbacks are empty, so the server's reply and any failure are ignored.
		mHttpBus.startHttp(HttpConfig.URL_DEVICE, json, new HttpBaseInter() {

			@Override
			public void onHttpBaseSuccess(int code, String data, String rand)
					throws JSONException {
			}

			@Override
			public void onHttpBaseFinished(int Result, String message,
					String order) {

			}

			@Override
			public void onFailure(StateException e, String order) {
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				HomeActivity mContent = (HomeActivity) getSupportFragmentManager()
						.findFragmentById(R.id.content_frame);

				if (mContent.getFragmentList() == null
						|| mContent.getFragmentList().size() < 1) {
					homeKey();
					return true;
				}
				AlbumMainFragment mAlbumMainFragment = (AlbumMainFragment) mContent
						.getFragmentList().get(1);
				if (mAlbumMainFragment.isEditeStatus()) {
					mAlbumMainFragment.setEditStatus(false);
				} else {
					IndexMainFragment mIndexMainFragment = (IndexMainFragment) mContent
							.getFragmentList().get(0);
					List<ItemGridItemAdapter> mList = mIndexMainFragment
							.getGridAdapterList();
					// The adapter at index 1 stands for the whole grid's edit state; with fewer
					// than two adapters, back goes straight home.
					if (mList != null && mList.size() >= 2) {
						ItemGridItemAdapter adapter = mList.get(1);
						if (adapter.isEditStatus()) {
							// Leaving edit mode: each adapter's flag is cleared, its animators are
							// ended and the list emptied, and it is redrawn with
							// notifyDataSetChanged.
							for (int i = 0; i < mList.size(); i++) {
								mList.get(i).setEditStatus(false);
								List<ObjectAnimator> animatorList = mList.get(i)
										.getAnimList();
								if (animatorList != null
										&& animatorList.size() > 0) {
									for (int j = 0; j < animatorList.size(); j++) {
										animatorList.get(j).end();
										LogUtils.d(TAG, j + " clear");
									}
									animatorList.clear();
								}
								mList.get(i).notifyDataSetChanged();
							}
						} else {
							homeKey();
						}
					} else {
						homeKey();
					}
				}

			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
		// Back is always reported as consumed; other keys go to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Launches the home screen as a new task instead of finishing, so this activity is kept.
	 */
	private void homeKey() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		super.onDestroy();
	}

	/**
	 * A non-empty url opens in a VIEW intent; otherwise a tap opens MsgCenterActivity. Both
	 * overloads post with ID 1, so each new notification replaces the one shown before.
	 * Auto-cancel removes it when tapped, and only the default sound is added.
	 */
	private void notificationMsg(String title, String content, String url) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.logo;
		CharSequence tickerText = title;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		Context context = getApplicationContext();
		CharSequence contentTitle = title;
		CharSequence contentText = content;
		Intent notificationIntent;
		if (url != null && !TextUtils.isEmpty(url)) {
			notificationIntent = new Intent();
			notificationIntent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			notificationIntent.setData(content_url);
		} else {
			notificationIntent = new Intent(this, MsgCenterActivity.class);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		notification.contentIntent = contentIntent;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		final int HELLO_ID = 1;
		mNotificationManager.notify(HELLO_ID, notification);
	}

	/**
	 * Same as the three-argument form, but a tap always opens LoginActivity; used for the forced
	 * logout of push type 8.
	 */
	private void notificationMsg(String title, String content) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.logo;
		CharSequence tickerText = title;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		Context context = getApplicationContext();
		CharSequence contentTitle = title;
		CharSequence contentText = content;
		Intent notificationIntent;
		notificationIntent = new Intent(this, LoginActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		notification.contentIntent = contentIntent;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		final int HELLO_ID = 1;
		mNotificationManager.notify(HELLO_ID, notification);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtils.d(TAG, "onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtils.d(TAG, "onRestoreInstanceState");
		// Re-initializes AlbumHelper with this activity, then has it process image updates.
		AlbumHelper.getHelper().init(this);
		AlbumHelper.getHelper().dealUpdateImg();
	}

	/**
	 * 注册触摸事件监听，由 dispatchTouchEvent 分发
	 **/
	public void registerMyTouchListener(MyTouchListener listener) {
		myTouchListeners.add(listener);
	}

	/**
	 * ArrayList.remove drops only the first equal entry.
	 */
	public void unRegisterMyTouchListener(MyTouchListener listener) {
		myTouchListeners.remove(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (ev.getRawY() < WorkApp.mScreenHeight / 2) {
					HomeActivity mContent = (HomeActivity) getSupportFragmentManager()
							.findFragmentById(R.id.content_frame);

					if (mContent.getFragmentList() == null
							|| mContent.getFragmentList().size() < 1) {
						LogUtils.e(TAG, mContent.getFragmentList()
								+ " 528 Exception --");
						return super.dispatchTouchEvent(ev);
					}
					IndexMainFragment mIndexMainFragment = (IndexMainFragment) mContent
							.getFragmentList().get(0);
					List<ItemGridItemAdapter> mList = mIndexMainFragment
							.getGridAdapterList();

					if (mList != null && mList.size() >= 2) {
						ItemGridItemAdapter adapter = mList.get(1);
						if (adapter.isEditStatus()) {
							for (int i = 0; i < mList.size(); i++) {
								mList.get(i).setEditStatus(false);
								List<ObjectAnimator> animatorList = mList.get(i)
										.getAnimList();
								if (animatorList != null
										&& animatorList.size() > 0) {
									for (int j = 0; j < animatorList.size(); j++) {
										animatorList.get(j).end();
										LogUtils.d(TAG, j + " clear");
									}
									animatorList.clear();
								}
								mList.get(i).notifyDataSetChanged();
							}
							return true;
						}
					} else {
						LogUtils.e(TAG, mList + " 536 Exception--"
								+ mContent.getFragmentList().size());
						return super.dispatchTouchEvent(ev);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
		for (MyTouchListener listener : myTouchListeners) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Receives every touch that dispatchTouchEvent does not consume or pass straight to super.
	 */
	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent ev);
	}

	class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Type 1 shows a dialog whose callback opens the message url; type 2 sets is_Update;
			// type 3 toasts the content; types 4 and 7 post a notification; type 8 logs out
			// sharing accounts, sets is_NoLogin, broadcasts a forced-offline action and posts a
			// login notification. Other types do nothing, and exceptions, such as a null message,
			// are logged.
			if (intent.getAction().equals("com.cm.photocomb.push.message")) {
				PushResultModel mPusPushResultModel;
				try {
					mPusPushResultModel = (PushResultModel) intent
							.getSerializableExtra(IntentCom.Intent_data);
					if (mPusPushResultModel != null) {
						final PushResultModel pushResult = mPusPushResultModel;
						switch (pushResult.getMessage().getType()) {
						case 1:
							new NotificationDialog(context, pushResult.getMessage()
									.getContent(), new EditUsrInfoActivity.UpdateUser() {
								@Override
								public void update(String value) {
									String url = pushResult.getMessage().getUrl();
									// An empty or null url makes the dialog's callback do nothing.
									if (url != null && !TextUtils.isEmpty(url)) {
										Intent mIntent = new Intent();
										mIntent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri.parse(url + "");
										mIntent.setData(content_url);
										MainActivity.this.startActivity(mIntent );
									}
								}
							}).show();
							break;
						case 2:
							WorkApp.getShare().put("is_Update", true);
							break;
						case 3:
							MethodUtils.showToast(context.getApplicationContext(),pushResult.getMessage()
									.getContent() + "");
							break;
						case 4:
							notificationMsg(pushResult.getMessage()
									.getTitle(), pushResult.getMessage()
									.getContent(), pushResult.getMessage().getUrl());
							break;
						case 7:
							// Appending "" turns a null title or content into the text "null";
							// case 4 passes the raw values.
							notificationMsg(pushResult.getMessage()
									.getTitle()+"", pushResult.getMessage()
									.getContent()+"", pushResult.getMessage().getUrl());
							break;
						case 8:
							ShareSdkUtils.logout(MainActivity.this);
							WorkApp.getShare().put("is_NoLogin", true);
							MethodUtils.sendBroadcastReceiver(MainActivity.this, "action_forced_off_line");
							notificationMsg(pushResult.getMessage()
									.getTitle()+"", pushResult.getMessage()
									.getContent()+"");
							break;
						}
					}
				} catch (Exception e) {
					LogUtils.e(e.toString());
				}
			}
		}
	}
}
