package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for ShareSDK's (share and sign-in service) entry point: hands out the platforms by
 * name. No QQ/WeChat/Weibo client is on this phone; see Platform.
 */
public class ShareSDK {

	private static Context context;

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	/** The stand-in downloads and caches nothing, so there is no cache to delete. */
	public static void deleteCache() {
	}

	public static Platform getPlatform(String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		} else if (QZone.NAME.equals(name)) {
			return new QZone(context);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		return null;
	}
}
