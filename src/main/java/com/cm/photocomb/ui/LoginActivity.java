/*
 * Logs the user in to the photo app, either with mobile number and password or through a QQ,
 * WeChat or Weibo account obtained with ShareSDK. A click handler sends each button to one of
 * these paths. Phone login sends the MD5 of the password to the login URL. Platform login first
 * gets the platform's user id, either cached or from an authorization round trip, then posts it
 * with profile data to the third-party login URL. Both paths set the shared "is_NoLogin" flag to
 * true before the request and store a LoginModel under "login_alldata". They clear the flag and
 * store the returned user on success, then open PhotoSquareActivity when the start type is 1001.
 */
package com.cm.photocomb.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.LoginModel;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.service.MessageService;
import com.cm.photocomb.ui.find.PhotoSquareActivity;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * description:登录
 */
public class LoginActivity extends BaseFragmentActivity implements PlatformActionListener {

    @ViewInject(R.id.img_password_eye)
    private ImageView             img_password_eye;
    @ViewInject(R.id.account)
    private EditText              account;
    @ViewInject(R.id.password)
    private EditText              password;
    /**
     * Tracks whether the password field currently shows plain text; the eye button flips it after
     * each toggle.
     */
    public boolean                isShowPassword = false;
    /**
     * Platform codes copied into LoginType; the same number is sent as "platform" and kept as the
     * user type, e.g. WeChat login sends 2.
     */
    public static int             QQ = 1;
    public static int             WX = 2;
    public static int             WB = 3;
    @ViewInject(R.id.forget_pwd)
    private TextView              forget_pwd;                                       //忘记密码
    @ViewInject(R.id.txt_regist)
    private TextView              txt_regist;
    @ViewInject(R.id.txt_title)
    private TextView              txt_title;
    @ViewInject(R.id.txt_back)
    private TextView              txt_back;
    @ViewInject(R.id.img_left)
    private ImageView             img_left;
    /**
     * Set by the click handler just before authorize, and read later in loginByPlatform and its
     * callback, so it must be set before any platform login starts.
     */
    private int                   LoginType;
    /**
     * Start type from the launching intent, 1000 when absent; only 1001 makes a successful login
     * open PhotoSquareActivity, and it is passed on to RegisterActivity.
     */
    private int                   mStartType;
    /**
     * Trimmed password text, shared by the eye toggle (for cursor placement) and the login button.
     */
    private String                mPass1;

    @Override
    protected int getCotentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initString() {

    }

    @Override
    protected void initView() {
        // Registers with the app's activity list; onDestroy removes it again.
        WorkApp.getInstance().addActivity(this);
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("登录");
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A caller that passes 1001 gets the photo square opened after login; any other value,
        // including the default 1000, just returns to the caller.
        mStartType = intent.getIntExtra(IntentCom.Intent_START_TYPE, 1000);
        // Prefills the account field with the current user's mobile so a returning user only types
        // the password.
        if (!TextUtils.isEmpty(WorkApp.getUserMe().getMobile())) {
            account.setText(WorkApp.getUserMe().getMobile());
            // Puts the cursor after the prefilled number, e.g. after all 11 digits of an 11-digit
            // mobile.
            if (account.getText().length() > 0)
                account.setSelection(account.getText().length());
        }
    }

    @Override
    protected void onDestroy() {
        WorkApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * One handler for every clickable view; the switch picks the action by view id.
     */
    @Event({R.id.text_tologin, R.id.qq_login, R.id.wx_login, R.id.wb_login, R.id.txt_regist, R.id.forget_pwd, R.id.img_left, R.id.img_password_eye, R.id.txt_back})
    private void onNewClick(View view) {
        String mobileS;
        switch (view.getId()) {
            // Reuses the register screen with type 2 (reset password); type 1 below is a new
            // registration.
            case R.id.forget_pwd:
                toRegister(2);
                break;
            case R.id.txt_back://返回
                // Both fields are passed so the keyboard is hidden whichever one has focus before
                // the activity closes.
                MethodUtils.hideSoft(LoginActivity.this, password);
                MethodUtils.hideSoft(LoginActivity.this, account);
                LoginActivity.this.finish();
                break;

            case R.id.img_left://返回
                LoginActivity.this.finish();
                break;

            case R.id.img_password_eye:
                // Reads the text before switching the transformation so the cursor can be put back
                // at its end; changing the transformation would otherwise leave the cursor
                // elsewhere.
                mPass1 = password.getText().toString().trim();
                if (!isShowPassword) {
                    // 显示密码
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    img_password_eye.setImageResource(R.drawable.icon_photo_square_eyes_on);
                    if (mPass1 != null) {
                        password.setSelection(mPass1.length());
                    }
                } else {
                    // 隐藏密码
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    img_password_eye.setImageResource(R.drawable.icon_photo_square_eyes_off);
                    if (mPass1 != null) {
                        password.setSelection(mPass1.length());
                    }
                }
                // Flipped after the branch, so a first tap (false) shows the password and a second
                // tap hides it.
                isShowPassword = !isShowPassword;
                break;
            case R.id.text_tologin:
                mobileS = account.getText().toString().trim();
                mPass1 = password.getText().toString().trim();
                // Only the password is checked here; an empty mobile still goes to the server.
                if (TextUtils.isEmpty(mPass1)) {
                    MethodUtils.showToast(this, "请输入正确的密码");
                    return;
                }
                startLogin(mobileS, mPass1);
                break;
            case R.id.txt_regist:
                toRegister(1);
                break;

            case R.id.qq_login:
                // LoginType must be set before authorize, because the cached-token path calls
                // loginByPlatform at once.
                LoginType = QQ;
                authorize(new QQ(this));
                break;
            case R.id.wx_login:
                LoginType = WX;
                authorize(new Wechat(this));
                break;
            case R.id.wb_login:
                LoginType = WB;
                authorize(new SinaWeibo(this));
                break;
        }
    }

    /**
     * 注册
     *
     * @param type 1：注册，2：置密码
     */
    private void toRegister(int type) {
        // Type travels as the "type" extra. The start type is forwarded so RegisterActivity can
        // apply the same after-login destination.
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("type", type);
        intent.putExtra(IntentCom.Intent_START_TYPE, mStartType);
        startActivity(intent);
    }

    private void startLogin(final String mobile, final String password) {
        // The flag stays true unless the success callback receives user data.
        WorkApp.getShare().put("is_NoLogin", true);
        ProgressDialogUtil.startProgress(this, "正在登录");

        JSONObject json = HttpJsonData.getJsonBase(true);
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("mobile", mobile);
            // Only the MD5 digest of the password goes into the request body.
            dataJson.put("password", MethodUtils.MD5(password));
            json.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpBus httpBus = new HttpBus();
        httpBus.startHttp(HttpConfig.URL_LOGIN, json, new HttpBaseInter() {
            @Override
            public void onFailure(StateException e, String s) {
                MethodUtils.showToast(getApplicationContext(), getResources().getString(R.string.nonetwork));
                ProgressDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String retData) {
                ProgressDialogUtil.stopProgress();
                MethodUtils.showToast(getApplicationContext(), msg);
                // The login record is saved before retData is checked, so it is written even when
                // the server returns no user data.
                LoginModel loginModel = new LoginModel();
                loginModel.setMobile(mobile);
                loginModel.setPassWord(MethodUtils.MD5(password)); // the hash the server checks, never the password
                loginModel.setPhone(true);
                WorkApp.getShare().saveDao("login_alldata", loginModel);
                if (!TextUtils.isEmpty(retData)) {
                    //解析数据
                    try {
                        JSONObject json = new JSONObject(retData);
                        // The "userInfo" member is itself parsed with Gson into UserInfoModel and
                        // becomes the app-wide current user.
                        UserInfoModel userInfo = new Gson().fromJson(json.optString("userInfo"), UserInfoModel.class);
                        WorkApp.setUserMe(userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //开启消息
                    Intent intent = new Intent();
                    intent.setClass(context, MessageService.class);
                    // Stopping before starting restarts MessageService, so a running instance is
                    // started again after the user has changed.
                    stopService(intent);
                    startService(intent);
                    // 修改登录状态
                    WorkApp.getShare().put("is_NoLogin", false);
                    // Finish is delayed by 1000 ms, while the switch below starts
                    // PhotoSquareActivity at once, so the new screen is launched before this one
                    // closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            LoginActivity.this.finish();
                        }
                    }, 1000);
                    switch (mStartType) {
                        //登录成功跳转页面
                        case 1001:

                            startActivity(new Intent(context, PhotoSquareActivity.class));
                            break;
                        default:

                            break;
                    }
                }
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String retData) {
                ProgressDialogUtil.stopProgress();
                MethodUtils.showToast(getApplicationContext(), msg);
            }
        });

    }

    /**
     * The userId of the platform is the platformKey. Unlike startLogin, no spinner is opened here;
     * callers post message 1 to the handler first.
     */
    private void loginByPlatform(final String name, PlatformDb userDB, final String mPlatformKey) {
        WorkApp.getShare().put("is_NoLogin", true);
        JSONObject json = HttpJsonData.getJsonBase(true);
        JSONObject dataJson = new JSONObject();
        HttpBus httpBus;
        try {
            LoginModel loginModel = new LoginModel();
            loginModel.setPlatformKey(mPlatformKey);
            loginModel.setPlatform(LoginType + "");
            loginModel.setPhone(false);
            // The record holds the platform key and type instead of a mobile and password, with
            // phone set to false.
            WorkApp.getShare().saveDao("login_alldata", loginModel);
            dataJson.put("platformKey", mPlatformKey);
            dataJson.put("platform", LoginType);
            dataJson.put("gender", userDB.getUserGender());
            dataJson.put("headImg", userDB.getUserIcon());
            // The nickname key is spelled "nikeName" as the request expects; the values come from
            // the platform's local user store.
            dataJson.put("nikeName", userDB.getUserName());
            json.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpBus = new HttpBus();
        httpBus.startHttp(HttpConfig.URL_THIRD_LOGIN, json, new HttpBaseInter() {
            @Override
            public void onFailure(StateException e, String s) {
                MethodUtils.showToast(getApplicationContext(), getResources().getString(R.string.nonetwork));
                ProgressDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String retData) {
                ProgressDialogUtil.stopProgress();
                MethodUtils.showToast(getApplicationContext(), msg);
                if (!TextUtils.isEmpty(retData)) {
                    //解析数据
                    UserInfoModel userInfo = new UserInfoModel();
                    try {
                          JSONObject json = new JSONObject(retData);
                          userInfo = new Gson().fromJson(json.optString("userInfo"), UserInfoModel.class);
                        // The returned user is tagged with the platform code, e.g. 1 for QQ.
                        userInfo.setUserType(LoginType);
                         WorkApp.setUserMe(userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A platform user with no mobile yet is sent to registration as type 3 with
                    // the user model attached, and "is_NoLogin" stays true.
                    if (TextUtils.isEmpty(userInfo.getMobile())) {
                        //转到注册页面
                        Intent intent = new Intent(context, RegisterActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra(IntentCom.Intent_USER_INFO_MODEL, userInfo);
                        intent.putExtra(IntentCom.Intent_START_TYPE, mStartType);
                        startActivity(intent);
                    } else {
                        // 修改登录状态
                        WorkApp.getShare().put("is_NoLogin", false);
                        switch (mStartType) {
                            //登录成功跳转页面
                            case 1001:

                                startActivity(new Intent(context, PhotoSquareActivity.class));
                                break;
                            default:

                                break;
                        }
                    }
                    // Finishes right away on both branches, unlike the 1000 ms delay of the phone
                    // login.
                    LoginActivity.this.finish();
                }
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String retData) {
                ProgressDialogUtil.stopProgress();
                MethodUtils.showToast(getApplicationContext(), msg);
            }
        });


    }

    /**
     * Handler created with the activity, so it runs on the main thread; the platform callbacks
     * reach the UI through it. Message 1 opens the login spinner, and message 2 shows the String
     * in obj as a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ProgressDialogUtil.startProgress(LoginActivity.this, "正在登录");
                    break;
                case 2:
                    String error = (String) msg.obj;
                    MethodUtils.showToast(LoginActivity.this, error);
                    break;
            }
        }
    };

    private void authorize(Platform plat) {
        // A platform that still holds a valid authorization with a non-empty user id skips the
        // platform screens and logs in directly.
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                handler.sendEmptyMessage(1);//开始登陆
                loginByPlatform(plat.getName(), plat.getDb(), userId);
                return;
            }
        }
        // Otherwise the activity registers as listener, and showUser(null) asks the platform for
        // the current user; the result comes back in onComplete, onError or onCancel.
        plat.setPlatformActionListener(LoginActivity.this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only the user-info action started by showUser leads to login; other actions are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            //提示登录中
            handler.sendEmptyMessage(1);
            loginByPlatform(platform.getName(), platform.getDb(), platform.getDb().getUserId());
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // The error text is built here and shown through the handler. A missing WeChat or QQ
        // client gives the platform name plus "未安装"; any other failure gives "授权失败".
        Message msg = new Message();
        msg.what = 2;
        if (throwable instanceof WechatClientNotExistException || throwable instanceof QQClientNotExistException) {
            msg.obj = platform.getName() + "未安装";
        } else {
            msg.obj = "授权失败";
        }
        handler.sendMessage(msg);
        throwable.printStackTrace();
    }

    /**
     * Cancelling the platform screen does nothing; the user stays on the login page with no
     * message.
     */
    @Override
    public void onCancel(Platform platform, int i) {
    }
}
