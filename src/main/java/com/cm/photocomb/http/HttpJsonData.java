/*
 * Builds the common request header in two forms, a JSONObject or a BaseUpProtocol model, from the
 * same sources. These are the current time, the app version code, the platform string "android",
 * and an extend block holding location, address, device id and user code read from WorkApp. Both
 * builders apply the same login rule to userCode.
 */
package com.cm.photocomb.http;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.ExtendModel;
import com.cm.photocomb.protocol.BaseUpProtocol;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据的baseJson base
 *
 */
public class HttpJsonData {


    //  jsonb地理位置信息   地图
    public static JSONObject getJsonBase() {
        // Delegates with false; the flag has no effect on the result.
        return getJsonBase(false);
    }

    // 参数未使用, userCode 由登录状态决定
    public static JSONObject getJsonBase(boolean isLogin) {
        JSONObject mJsonB = new JSONObject();
        try {
            // Epoch milliseconds, taken fresh on every call.
            mJsonB.put("timeStamp", System.currentTimeMillis());
            mJsonB.put("versionCode", MethodUtils.getVersionCode());
            mJsonB.put("versionType", "android");
            JSONObject exJson = new JSONObject();
            exJson.put("lat", WorkApp.localtionModel.getLatitude());
            exJson.put("lon", WorkApp.localtionModel.getLongitude());
            exJson.put("address", WorkApp.localtionModel.getAddress());
            exJson.put("deviceId", WorkApp.localtionModel.getDeviceId());
            // userCode is filled only when the is_NoLogin preference is false; otherwise an empty
            // string keeps the key present.
            if (!WorkApp.getShare().getBoolean("is_NoLogin")) {
                exJson.put("userCode", WorkApp.getUserMe().getUserCode());
            }else {
                exJson.put("userCode", "");
            }
            mJsonB.put("extend", exJson);
        } catch (JSONException e) {
            // A JSONException leaves only the fields put before it, and the partial object is
            // still returned.
            e.printStackTrace();
        }
        return mJsonB;
    }


    /**
     * Model counterpart of getJsonBase. Any exception is logged, and the partly filled model is
     * still returned rather than null.
     */
    public static <T> BaseUpProtocol<T> getBaseUpModel() {
        BaseUpProtocol<T> baseUpModel = new BaseUpProtocol<>();
        ExtendModel mExtend = new ExtendModel();
        try {
            baseUpModel.timeStamp = System.currentTimeMillis();
            baseUpModel.versionCode = MethodUtils.getVersionCode();
            baseUpModel.versionType = "android";
            baseUpModel.extend = mExtend;
            baseUpModel.extend.lat = WorkApp.localtionModel.getLatitude();
            baseUpModel.extend.lon = WorkApp.localtionModel.getLongitude();
            baseUpModel.extend.address = WorkApp.localtionModel.getAddress();
            baseUpModel.extend.deviceId = WorkApp.localtionModel.getDeviceId();
            if (!WorkApp.getShare().getBoolean("is_NoLogin")) {
                baseUpModel.extend.userCode = WorkApp.getUserMe().getUserCode();
            }else {
                baseUpModel.extend.userCode = "";
            }
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
        return baseUpModel;
    }


}
