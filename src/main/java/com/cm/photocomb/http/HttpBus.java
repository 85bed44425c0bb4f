/*
 * Sends JSON bodies as UTF-8 POST requests through xUtils and turns each outcome into one callback
 * on an HttpBaseInter. All four startHttp overloads funnel into the one taking a JSONObject and a
 * timeout. The string overloads parse first, and the overloads without a timeout use a 5-second
 * default. The main overload checks connectivity, logs the body, builds RequestParams and posts
 * asynchronously. Replies are parsed for code, info and optional data and routed to success or
 * finished, while transport, parse and setup errors go to onFailure.
 */
package com.cm.photocomb.http;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.utils.MethodUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;
import org.xutils.x;

/**
 * xutils 3.0   数据通讯中心
 *
 * 连接超时或是服务器任何错误]
 */
public class HttpBus {

    private String TAG = HttpBus.class.getSimpleName();
    /**
     * 5 * 1000 = 5000 milliseconds, used by the overloads that take no timeout argument.
     */
    private int DEFAULT_CONN_TIMEOUT = 5 * 1000;


    // 发送网络请求  jsonobject
    public void startHttp(String url, JSONObject jsonObject, HttpBaseInter httpBaseInter) {
        int connTimeOut = DEFAULT_CONN_TIMEOUT;
        startHttp(url, jsonObject, connTimeOut, httpBaseInter);
    }


    /**
     * 请求分配器
     *
     * @param url
     * @param jsonObject
     * @param httpBaseInter
     */
    public void startHttp(final String url, final JSONObject jsonObject, int connTimeOut, final HttpBaseInter httpBaseInter) {
        //1  检测是否是可用网络
        if (MethodUtils.getCurNetworkStatus(WorkApp.workApp) == MethodUtils.None_NetWork && httpBaseInter != null) {
            // With no network and a listener, the request fails at once with code 1002 and the
            // localized no-network text; with a null listener the check is skipped and the request
            // continues.
            httpBaseInter.onFailure(new StateException(1002, ""), WorkApp.workApp.getResources().getString(R.string.nonetwork));
            return;
        }

        //2  记录日志
        if (jsonObject != null) {
            MethodUtils.WriteLog(jsonObject.toString());
        }

        //3  创建请求参数
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(connTimeOut);
        params.addHeader("Content-Type", "application/json; charset=utf-8");
        // Everything below, including the send, runs only for a non-null body. A null jsonObject,
        // which is also what the string overloads pass on bad JSON, sends nothing and triggers no
        // callback.
        if (jsonObject != null) {
            try {
                String postString = jsonObject.toString();
                // The StringBody constructor can throw UnsupportedEncodingException, which is
                // handled by the first catch below.
                params.setRequestBody(new StringBody(postString, "UTF-8"));
                //4  发送网络请求
                x.http().post(params, new Callback.CommonCallback<String>() {
                    // Cancellation is ignored, so a cancelled request produces no listener
                    // callback.
                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {

                    }

                    // HTTP status errors carry the response code into StateException. Any other
                    // throwable uses the String constructor, so "-1" becomes only the message and
                    // exceptionCode stays 0. Both branches pass the timeout text as the display
                    // message.
                    @Override
                    public void onError(Throwable throwable, boolean doback) {
                        // 网络的错误回调
                        if (throwable instanceof HttpException) {
                            HttpException httpException = (HttpException) throwable;
                            int responseCode = httpException.getCode();//responseCode
                            String string = httpException.getMessage();//responseMessage
                            String result = httpException.getResult();//responseResult
                            if (httpBaseInter != null) {
                                httpBaseInter.onFailure(new StateException(responseCode, httpException), WorkApp.workApp.getResources().getString(R.string.timeout));
                            }
                        } else if (httpBaseInter != null) {
                            //其他异常
                            httpBaseInter.onFailure(new StateException("-1", throwable), WorkApp.workApp.getResources().getString(R.string.timeout));
                        }

                    }

                    @Override
                    public void onFinished() {

                    }

                    // Only code == 1 reaches onHttpBaseSuccess. For example,
                    // {"code":1,"info":"ok"} gives onHttpBaseSuccess(1, "ok", null), while
                    // {"code":20000,"info":"x","data":{}} gives onHttpBaseFinished(20000, "x",
                    // "{}").
                    @Override
                    public void onSuccess(String responseInfo) {
                        //成功回调,对服务端 处理异常的封装
                        if (responseInfo != null) {
                            MethodUtils.WriteLog(responseInfo.toString());
                            try {
                                JSONObject jsonObj = new JSONObject(responseInfo);
                                // "code" and "info" are required: if either is missing, a
                                // JSONException is thrown, which is reported as
                                // EXCEPTION_SUPER_JSON. "data" is optional and stays null when
                                // absent, and getString returns nested objects as JSON text.
                                int result = jsonObj.getInt("code");
                                String resultDesc = jsonObj.getString("info");
                                String data = null;
                                if (jsonObj.has("data")) {
                                    data = jsonObj.getString("data");
                                }
                                if (result != ExceptionCom.EXCEPTION_SUCCESS) {
                                    if (httpBaseInter != null) {
                                        httpBaseInter.onHttpBaseFinished(result, resultDesc, data);
                                    }
                                } else {
                                    if (httpBaseInter != null) {
                                        httpBaseInter.onHttpBaseSuccess(result, resultDesc, data);
                                    }
                                }
                            } catch (JSONException e) {
                                if (httpBaseInter != null) {
                                    // This also catches a JSONException thrown by the listener's
                                    // own onHttpBaseSuccess, so errors inside the listener surface
                                    // as onFailure too.
                                    httpBaseInter.onFailure(new StateException(ExceptionCom.EXCEPTION_SUPER_JSON, e), WorkApp.workApp.getResources().getString(R.string.timeout));
                                }
                            }
                        } else {
                            //没有数据异常
                            if (httpBaseInter != null) {
                                // A null reply body is reported as EXCEPTION_SUPER_NODATA with
                                // code only and no cause.
                                httpBaseInter.onFailure(new StateException(ExceptionCom.EXCEPTION_SUPER_NODATA), WorkApp.workApp.getResources().getString(R.string.timeout));
                            }
                        }

                    }
                });
            } catch (UnsupportedEncodingException e) {
                if (httpBaseInter != null) {
                    // An encoding failure uses the exception's own message as the display text
                    // instead of a resource string.
                    httpBaseInter.onFailure(new StateException(ExceptionCom.EXCEPTION_SUPER, e), e.getMessage());
                }
            } catch (Exception e) {
                if (httpBaseInter != null) {
                    // Catch-all for failures while building the body or starting the post.
                    httpBaseInter.onFailure(new StateException(ExceptionCom.EXCEPTION_SUPER, e), WorkApp.workApp.getResources().getString(R.string.timeout));
                }
            }
        }
    }


    // 发送网络请求  String
    public void startHttp(String url, final String jsonObjectStr, HttpBaseInter httpBaseInter) {

        JSONObject jsonObject = null;
        try {
            // If parsing fails, the error is printed and null is forwarded, which the main
            // overload treats as nothing to send.
            jsonObject = new JSONObject(jsonObjectStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startHttp(url, jsonObject, httpBaseInter);
    }


    // 发送网络请求  String Time
    public void startHttp(String url, final String jsonObjectStr, int connTimeOut, HttpBaseInter httpBaseInter) {

        JSONObject jsonObject = null;
        try {
            // Same parse-then-forward path as above, but keeping the caller's timeout.
            jsonObject = new JSONObject(jsonObjectStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startHttp(url, jsonObject, connTimeOut, httpBaseInter);
    }

}
