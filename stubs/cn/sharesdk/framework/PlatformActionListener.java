package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's (share and sign-in service) platform callback. On this phone no
 * QQ/WeChat/Weibo client is installed, so the stand-in platforms only ever call onError.
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
