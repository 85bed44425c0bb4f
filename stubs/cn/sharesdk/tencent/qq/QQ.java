package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's (share and sign-in service) QQ platform; needs the QQ client, which is
 * not on this phone.
 */
public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected Throwable clientNotExist() {
		return new QQClientNotExistException();
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
