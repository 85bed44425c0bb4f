package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQClientNotExistException;

/**
 * Stand-in for ShareSDK's (share and sign-in service) QZone platform; signs in through the QQ
 * client, which is not on this phone.
 */
public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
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
}
