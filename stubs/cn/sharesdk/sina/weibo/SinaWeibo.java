package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's (share and sign-in service) Sina Weibo platform. Neither the Weibo
 * client nor Weibo's web sign-in is available on this phone, so calls fail with a plain error.
 */
public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected Throwable clientNotExist() {
		return new Exception("Weibo client is not installed and web sign-in is not available");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
