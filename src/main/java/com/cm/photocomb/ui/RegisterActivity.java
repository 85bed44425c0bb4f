/*
 * Drives one screen that registers an account, resets a password, or binds or changes a phone
 * number, chosen by the "type" intent extra read in initData. The user first requests a
 * verification code. The server's reply supplies verificationId and starts a once-per-second
 * countdown on the code button. Confirming then checks the inputs and posts them either to
 * register (types 1 and 2) or to edituserInfo (type 3). A successful response replaces the app's
 * current user through WorkApp.setUserMe and opens the photo square when the start type is 1001.
 * The Timer, the MyTask countdown and the seconds field are shared by the timer thread and the UI
 * callbacks, so view changes are posted back to the button.
 */
package com.cm.photocomb.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.dialog.RegisterSucessDialog;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.LoginModel;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.service.MessageService;
import com.cm.photocomb.ui.find.PhotoSquareActivity;
import com.cm.photocomb.ui.more.PermitActivity;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.cm.photocomb.utils.ShareSdkUtils;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册/重置密码界面
 */
public class RegisterActivity extends BaseFragmentActivity {
	// 跳转方式
	private int mStartType;

	@ViewInject(R.id.edit_password)
	private EditText edit_password;// 密码输入框
	@ViewInject(R.id.edit_register_phone)
	private EditText edit_register_phone;// 手机号码
	@ViewInject(R.id.edit_register_verification)
	private EditText edit_register_verification;// 验证码框
	@ViewInject(R.id.text_getverification)
	private Button getVerification;// 获取验证码按钮
	@ViewInject(R.id.btn_confire)
	private Button btn_confire;// 确认
	@ViewInject(R.id.check)
	private CheckBox check;// 用户协议复选框
	@ViewInject(R.id.txt_back)
	private TextView txt_back;// 返回
	@ViewInject(R.id.txt_title)
	private TextView txt_title;// 标题
	@ViewInject(R.id.txt_name)
	private TextView txt_name;
	@ViewInject(R.id.img_portrait)
	private ImageView img_portrait;
	// 服务器返回的验证码标识
	private String verificationId = "";

	// 定时器
	private MyTask mTimerTask;
	/**
	 * Countdown value shown on the code button. MyTask decrements it before displaying, so
	 * starting from 90 the first tick shows 89; resetSecond restores 90.
	 */
	private int seconds = 90;
	/**
	 * User passed in by the caller, possibly null; only type 3 reads it, for the title choice,
	 * nickname and avatar.
	 */
	private UserInfoModel mUserInfo;

	/**
	 * 1为注册,2为重置密码3为绑定手机
	 **/
	private int type = 1;
	@ViewInject(R.id.view_line)
	private View view_line;
	@ViewInject(R.id.layout_permit)
	private LinearLayout layout_permit;
	@ViewInject(R.id.layout_portrait)
	private RelativeLayout layout_portrait;
	@ViewInject(R.id.txt_agreement)
	private TextView txt_agreement;
	/**
	 * Created only for registration (type 1), where routing waits for the dialog's update()
	 * callback.
	 */
	private RegisterSucessDialog regSucessDialog;
	/**
	 * A single timer for the whole activity: startTime schedules fresh MyTask instances on it and
	 * onDestroy cancels it.
	 */
	private final Timer timer = new Timer();

	@Override
	protected int getCotentView() {
		return R.layout.activity_register;
	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Missing extras default to register (type 1) and start type 1000, which matches no
		// routing case, so success only calls finish().
		type = intent.getIntExtra("type", 1);
		mStartType = intent.getIntExtra(IntentCom.Intent_START_TYPE,
				1000);
		mUserInfo = (UserInfoModel) getIntent().getSerializableExtra(
				IntentCom.Intent_USER_INFO_MODEL);
		switch (type) {
		case 1:
			txt_title.setText("注册");
			layout_permit.setVisibility(View.VISIBLE);
			btn_confire.setText("注册");
			break;
		case 2:
			txt_title.setText("重设密码");
			// Reset prefills and locks the phone field with the logged-in user's mobile when one
			// is known, so the code goes to that number.
			if (!TextUtils.isEmpty(WorkApp.getUserMe().getMobile())) {
				edit_register_phone.setText(WorkApp.getUserMe().getMobile());
				edit_register_phone.setSelection(WorkApp.getUserMe().getMobile()
						.length());
				edit_register_phone.setEnabled(false);
			}
			layout_permit.setVisibility(View.GONE);
			btn_confire.setText("确定");
			break;
		case 3:
			view_line.setVisibility(View.GONE);
			edit_password.setVisibility(View.GONE);
			layout_permit.setVisibility(View.GONE);
			layout_portrait.setVisibility(View.VISIBLE);
			// A non-empty existing mobile means the number is being changed rather than bound for
			// the first time.
			if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getMobile())) {
				txt_title.setText("更换号码");
			} else {
				txt_title.setText("绑定手机");
			}
			if (mUserInfo != null) {
				txt_name.setText(mUserInfo.getNickName() + "");
				WorkApp.getInstance().finalBitmap.displayCircle(img_portrait,
						mUserInfo.getHeadImg());
			}
			btn_confire.setText("确定");
			break;

		default:
			break;
		}
	}

	@Override
	protected void initString() {
	}

	// 绑定点击事件的控件
	@Event({ 2131427428, 2131427525, 2131427416, 2131427527, 2131427528 })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			MethodUtils.hideSoft(this, edit_password);
			MethodUtils.hideSoft(this, edit_register_phone);
			MethodUtils.hideSoft(this, edit_register_verification);
			// When the current user has no mobile, backing out logs out of ShareSDK, marks the app
			// as not logged in and restarts MessageService under that state.
			if (TextUtils.isEmpty(WorkApp.getUserMe().getMobile())) {
				ShareSdkUtils.logout(context);
				WorkApp.getShare().put("is_NoLogin", true);
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(context, MessageService.class);
				// Stopping before starting makes the service come up fresh instead of leaving an
				// already running instance untouched.
				stopService(serviceIntent);
				startService(serviceIntent);
			}
			finish();
			break;
		// 获取验证码
		case R.id.text_getverification:// 获取验证码
			String Mobile = edit_register_phone.getText().toString().trim();
			// Only a number that passes isMobileNO triggers a request; otherwise the user just
			// gets a toast and the button stays enabled.
			if (MethodUtils.isMobileNO(Mobile)) {
				verification(Mobile);
			} else {
				MethodUtils.showToast(this, "请输入正确手机号码");
			}
			break;
		// 用户协议
		case R.id.txt_agreement:
			startActivity(new Intent(context, PermitActivity.class));
			break;
		// 注册/确认
		case R.id.btn_confire:
			String strMobile = edit_register_phone.getText().toString().trim();
			String password = edit_password.getText().toString().trim();
			String verification = edit_register_verification.getText()
					.toString().trim();
			if (TextUtils.isEmpty(strMobile)) {
				MethodUtils.showToast(context.getApplicationContext(), "手机号不能为空");
				return;
			}
			// Binding (type 3) hides the password field, so a password is required only for
			// register and reset.
			if (type != 3) {
				if (TextUtils.isEmpty(password)) {
					MethodUtils.showToast(context.getApplicationContext(),
							"密码不能为空");
					return;
				}
			}

			if (TextUtils.isEmpty(verification)) {
				MethodUtils.showToast(context.getApplicationContext(), "验证码不能为空");
				return;
			}
			// The agreement checkbox must be ticked for every type before anything is sent.
			if (!check.isChecked()) {
				MethodUtils.showToast(context.getApplicationContext(),
						"请勾选并确认用户协议");
				return;
			}
			if (type == 1) {// 注册
				register(HttpConfig.URL_REGISTER, strMobile, password,
						verification);
			} else if (type == 2) {
				register(HttpConfig.URL_REST_PASSWORD, strMobile, password,
						verification);
			} else if (type == 3) {
				// 绑定手机号
				JSONObject dataJson = new JSONObject();
				// Binding sends only mobile and verification; edituserInfo adds userCode and wraps
				// them, and verificationId is not included.
				try {
					dataJson.put("mobile", strMobile);
					dataJson.put("verification", verification);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				edituserInfo(dataJson);
			}
			break;
		}
	}

	/**
	 * Runs on the Timer's background thread once a second, so it touches the button only through
	 * post(), which queues the change on the UI thread.
	 */
	private class MyTask extends TimerTask {

		@Override
		public void run() {
			seconds--;

			// While seconds is 0 or more, the button stays disabled and shows the count. The tick
			// that reaches -1 cancels this task, resets to 90 and re-enables the button, so ticks
			// run from 89 down to -1 (91 in all).
			if (seconds >= 0) {
				getVerification.post(new Runnable() {
					@Override
					public void run() {
						getVerification.setEnabled(false);
						getVerification.setText(seconds + "秒");

					}
				});

			} else {

				this.cancel();
				resetSecond();

				getVerification.post(new Runnable() {
					@Override
					public void run() {
						getVerification.setEnabled(true);
						getVerification.setText("获取验证码");

					}
				});

			}

		}
	}

	/**
	 * Cancelling the previous task keeps a single countdown on the timer. seconds is not reset
	 * here, so the count continues from its current value. The new task runs immediately and then
	 * every 1000 ms.
	 */
	private void startTime() {
		if (timer != null) {
			if (mTimerTask != null)
				mTimerTask.cancel();
			mTimerTask = new MyTask();
			timer.schedule(mTimerTask, 0, 1000);
		}
	}

	// 获取验证码
	private void verification(String mobile) {
		// Disabled at once so a second request can't be sent while one is in flight. Failure or an
		// unsuccessful result re-enables it, and success leaves it disabled for the countdown.
		getVerification.setEnabled(false);
		ProgressDialogUtil.startProgress(RegisterActivity.this, "获取验证码");
		JSONObject json = HttpJsonData.getJsonBase(true);
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("mobile", mobile);
			dataJson.put("imei", MethodUtils.getUniqueIdForMessageService(context));
			// Sends the screen's mode (1, 2 or 3) along with the number and device id.
			dataJson.put("type", type);
			json.put("data", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpBus().startHttp(HttpConfig.URL_VERIFICATION, json,
				new HttpBaseInter() {

					@Override
					public void onFailure(StateException error, String msg) {
						MethodUtils.showToast(RegisterActivity.this,
								getResources().getString(R.string.nonetwork));
						ProgressDialogUtil.stopProgress();
						getVerification.setEnabled(true);
					}

					@Override
					public void onHttpBaseSuccess(int result_code,
							String resultDesc, String data) {
						ProgressDialogUtil.stopProgress();
						MethodUtils.showToast(RegisterActivity.this, resultDesc);
						try {
							JSONObject json = new JSONObject(data);
							// Kept for register to send back with the code; optString falls back
							// to an empty string when the key is missing.
							verificationId = json.optString("verificationId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						startTime();

					}

					// Counterpart of onHttpBaseSuccess: shows the server message and re-enables
					// the button without starting the countdown.
					@Override
					public void onHttpBaseFinished(int result_code,
							String resultDesc, String data) {
						ProgressDialogUtil.stopProgress();
						MethodUtils.showToast(RegisterActivity.this, resultDesc);
						getVerification.setEnabled(true);
					}

				});
	}

	/**
	 * Posts the binding data to the user-update endpoint, adding the current userCode when one is
	 * known.
	 */
	private void edituserInfo(JSONObject dataJson) {
		ProgressDialogUtil.startProgress(RegisterActivity.this, "正在提交");
		JSONObject json = HttpJsonData.getJsonBase(true);
		try {
			if (!TextUtils.isEmpty(WorkApp.getUserMe().getUserCode()))
				dataJson.put("userCode", WorkApp.getUserMe().getUserCode());
			json.put("data", dataJson);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		new HttpBus().startHttp(HttpConfig.URL_UPDATE_USER, json,
				new HttpBaseInter() {

					@Override
					public void onFailure(StateException error, String msg) {
						MethodUtils.showToast(RegisterActivity.this,
								getResources().getString(R.string.nonetwork));
						ProgressDialogUtil.stopProgress();
					}

					@Override
					public void onHttpBaseSuccess(int result_code,
							String resultDesc, String data) {
						ProgressDialogUtil.stopProgress();
						MethodUtils.showToast(RegisterActivity.this, resultDesc);
						// Only a non-empty data payload replaces the stored user and clears the
						// not-logged-in flag; otherwise the screen stays open after the toast.
						if (!TextUtils.isEmpty(data)) {
							JSONObject json;
							try {
								json = new JSONObject(data);
								UserInfoModel userInfo = new Gson().fromJson(
										json.optString("userInfo"),
										UserInfoModel.class);
								WorkApp.setUserMe(userInfo);
								WorkApp.getShare().put("is_NoLogin", false);
								// Start type 1001 continues to the photo square; any other value
								// just closes this screen.
								switch (mStartType) {
								case 1001:
									startActivity(new Intent(context,
											PhotoSquareActivity.class));
									break;
								}
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onHttpBaseFinished(int result_code,
							String resultDesc, String data) {
						ProgressDialogUtil.stopProgress();
						MethodUtils.showToast(RegisterActivity.this, resultDesc);
					}

				});
	}

	// 注册
	private void register(String Url, final String mobile, final String password,
			String verification) {
		// onNewClick calls this only for types 1 and 2, so these two labels cover every call.
		if (type == 1) {
			ProgressDialogUtil.startProgress(RegisterActivity.this, "正在注册");
		} else if (type == 2) {
			ProgressDialogUtil.startProgress(RegisterActivity.this, "正在重置");
		}
		JSONObject json = HttpJsonData.getJsonBase(true);
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("mobile", mobile);
			// The value from MethodUtils.MD5 is sent instead of the typed password.
			dataJson.put("password", MethodUtils.MD5(password));
			dataJson.put("verification", verification);
			// Comes from the latest code request; if none succeeded it still holds its initial
			// value.
			dataJson.put("verificationId", verificationId);
			json.put("data", dataJson);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		new HttpBus().startHttp(Url, json, new HttpBaseInter() {

			@Override
			public void onFailure(StateException error, String msg) {
				MethodUtils.showToast(RegisterActivity.this,
						getResources().getString(R.string.nonetwork));
				ProgressDialogUtil.stopProgress();
				// A network failure stops the countdown so the user can request a new code right
				// away.
				reshTime();
			}

			@Override
			public void onHttpBaseSuccess(int result_code, String resultDesc,
					String data) {
				ProgressDialogUtil.stopProgress();
				/**
				 * 如果有data数据的话,再添加
				 */
				if (!TextUtils.isEmpty(data)) {
					LoginModel loginModel = new LoginModel();
					loginModel.setMobile(mobile);
					loginModel.setPassWord(MethodUtils.MD5(password)); // the hash the server checks, never the password
					loginModel.setPhone(true);
					// Stores the mobile and the same digest under login_alldata in the shared
					// store, with the phone flag set.
					WorkApp.getShare().saveDao("login_alldata", loginModel); // 保存用户信息
					JSONObject json;
					try {
						json = new JSONObject(data);
						UserInfoModel userInfo = new Gson().fromJson(
								json.optString("userInfo"), UserInfoModel.class);
						WorkApp.setUserMe(userInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					WorkApp.getShare().put("is_NoLogin", false);// 重置登陆
					// exit() runs before any routing; the optional photo-square start and finish()
					// of this screen follow afterwards.
					WorkApp.getInstance().exit();
					// Registration routes and finishes only from the success dialog's update()
					// callback; reset does both immediately.
					if (type == 1) {
						regSucessDialog = new RegisterSucessDialog(context,
								new UpdateData() {

									@Override
									public void update() {
										switch (mStartType) {
										case 1001:
											startActivity(new Intent(context,
													PhotoSquareActivity.class));
											break;
										}
										finish();
									}

									// confire and cancel are empty, so only update() moves the
									// user on.
									@Override
									public void confire() {

									}

									@Override
									public void cancel() {

									}
								});
						regSucessDialog.show();
					} else {
						switch (mStartType) {
						case 1001:
							startActivity(new Intent(context,
									PhotoSquareActivity.class));
							break;
						}
						finish();
					}
				}
			}

			@Override
			public void onHttpBaseFinished(int result_code, String resultDesc,
					String data) {
				ProgressDialogUtil.stopProgress();
				MethodUtils.showToast(RegisterActivity.this, resultDesc);
				// A rejected register or reset also stops the countdown and re-enables the code
				// button for a new request.
				reshTime();
			}

		});
	}

	/**
	 * Ends the countdown early, unlike MyTask's natural end. The button change is posted so this
	 * works from any thread.
	 */
	private void reshTime() {
		if (timer != null && mTimerTask != null) {
			mTimerTask.cancel();
		}
		resetSecond();

		getVerification.post(new Runnable() {

			@Override
			public void run() {
				getVerification.setEnabled(true);
				getVerification.setText("获取验证码");
			}
		});
	}

	private void resetSecond() {
		seconds = 90;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further ticks, so MyTask no longer posts to this activity's
		// button after destruction.
		timer.cancel();
	}

}
