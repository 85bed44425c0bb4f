/*
 * Wraps the ShareSDK library for third-party login and sharing. The public login methods build a
 * platform object whose instance initializer sets the caller's listener, then pass it to
 * authorize. authorize returns early when a valid stored user id exists and otherwise requests the
 * user's info with SSO enabled. The share methods fill a OnekeyShare from a ShareModel and show
 * it. The variant without a callback argument reports each completed share to the server through
 * updateShareInfo.
 */
package com.cm.photocomb.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.ShareModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSdkUtils {

    public static final int MSG_USERID_FOUND = 1;

    public static final int MSG_LOGIN = 2;

    public static final int MSG_AUTH_CANCEL = 3;

    public static final int MSG_AUTH_ERROR = 4;

    public static final int MSG_AUTH_COMPLETE = 5;

    private static void loginByWeiChat(Context ctx) {
        Platform plat = new Wechat(ctx);
        authorize(plat);
    }

    public static void loginByWeiChat(Context context, PlatformActionListener listener) {
        // The anonymous subclass's initializer attaches the listener before authorize runs, so the
        // listener receives the result of showUser.
        Platform plat = new Wechat(context) {
            {
                setPlatformActionListener(listener);
            }
        };
        authorize(plat);
    }

    public static void loginByQQ(Context context, PlatformActionListener listener) {
        Platform plat = new QZone(context) {
            {
                setPlatformActionListener(listener);
            }
        };
        authorize(plat);
    }

    private static void loginByQQ(Context ctx) {
        Platform plat = new QQ(ctx);
        authorize(plat);
    }

    /**
     * Clears stored accounts for the QQ, QZone and Wechat platforms; the QZone account is the one
     * used by the public loginByQQ.
     */
    public static void logout(Context ctx) {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.removeAccount(true);
        ShareSDK.getPlatform(QZone.NAME).removeAccount(true);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.removeAccount(true);
    }

    /**
     * Builds the same dialog as the two-argument share but uses the caller's OnekeyShare as the
     * callback. As a result, updateShareInfo runs here only if that callback calls it.
     */
    public static void share(Context ctx, ShareModel shareModel, OnekeyShare onekeyShare) {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        oks.disableSSOWhenAuthorize();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setTitle(shareModel.getTitle());
        oks.setTitleUrl(shareModel.getTitleUrl());
        oks.setText(shareModel.getText());
        oks.setImageUrl(shareModel.getImageUrl());
        oks.setImagePath(shareModel.getImagePath());
        oks.setUrl(shareModel.getUrl());
        oks.setComment(shareModel.getComment());
        oks.setSite("Facein");
        oks.setSiteUrl(shareModel.getSiteUrl());
        oks.setShareFromQQAuthSupport(false);
        oks.setCallback(onekeyShare);
        oks.show(ctx);
    }


    public static void share(final Context ctx, ShareModel shareModel) {
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        oks.disableSSOWhenAuthorize();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setTitle(shareModel.getTitle());
        oks.setTitleUrl(shareModel.getTitleUrl());
        oks.setText(shareModel.getText());
        oks.setImageUrl(shareModel.getImageUrl());
        oks.setImagePath(shareModel.getImagePath());
        oks.setUrl(shareModel.getUrl());
        oks.setComment(shareModel.getComment());
        oks.setSite("Facein");
        oks.setSiteUrl(shareModel.getSiteUrl());
        oks.setShareFromQQAuthSupport(false);
        // The callback is itself a OnekeyShare subclass. onComplete records the share and shows a
        // toast only for SinaWeibo, then calls super so the base handling still runs.
        oks.setCallback(new OnekeyShare() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                updateShareInfo(platform);
                if (platform.getDb().getPlatformNname().equals("SinaWeibo")) {
                    Toast.makeText(ctx, "分享成功", Toast.LENGTH_SHORT).show();
                }
                super.onComplete(platform, i, hashMap);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                super.onError(platform, i, throwable);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                super.onCancel(platform, i);
            }
        });
        oks.show(ctx);
    }

    /**
     * Sends one share record to HttpConfig.URL_SHARE_RECORD only when the is_NoLogin preference is
     * false. The platform name selects the shareType code: for example, Wechat gives 2 and
     * WechatMoments gives 5.
     */
    public static void updateShareInfo(Platform platform) {
        // Starts at 1, the same code as QQ, so a platform name not matched below is reported as 1.
        int ShareType = 1;
        if (!WorkApp.getShare().getBoolean("is_NoLogin")) {
            if (platform.getDb().getPlatformNname().equals("QQ")) {
                ShareType = 1;
            } else if (platform.getDb().getPlatformNname().equals("Wechat")) {
                ShareType = 2;
            } else if (platform.getDb().getPlatformNname().equals("SinaWeibo")) {
                ShareType = 3;
            } else if (platform.getDb().getPlatformNname().equals("QZone")) {
                ShareType = 4;
            } else if (platform.getDb().getPlatformNname().equals("WechatMoments")) {
                ShareType = 5;
            }

            // The share fields are nested under the data key of the object returned by
            // getJsonBase(true).
            JSONObject json = HttpJsonData.getJsonBase(true);
            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("type", 1);
                dataJson.put("shareType", ShareType);
                dataJson.put("userCode", WorkApp.getUserMe().getUserCode());
                dataJson.put("mobile", WorkApp.getUserMe().getMobile());
                json.put("data", dataJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpBus httpBus = new HttpBus();
            // Nothing is done with the response; all three callbacks have empty bodies.
            httpBus.startHttp(HttpConfig.URL_SHARE_RECORD, json, new HttpBaseInter() {
                @Override
                public void onFailure(StateException error, String message) {

                }

                @Override
                public void onHttpBaseSuccess(int code, String msg, String info) {

                }

                @Override
                public void onHttpBaseFinished(int code, String msg, String info) {

                }
            });


        }
    }


    /**
     * Returns without a request when the platform is valid and already holds a non-empty user id.
     * Otherwise it enables SSO and calls showUser(null), whose outcome goes to the platform's
     * action listener.
     */
    private static void authorize(Platform plat) {
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                return;
            }
        }
        plat.SSOSetting(true);
        plat.showUser(null);
    }

}
