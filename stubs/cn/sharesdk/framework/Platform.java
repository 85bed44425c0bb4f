package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's (share and sign-in service) platform. Every platform needs its phone
 * client (QQ, WeChat, Weibo) and none is installed on this phone, so showUser and share end in
 * the listener's onError with the platform's client-missing error.
 */
public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public Platform(Context context) {
	}

	public abstract String getName();

	/** The error the platform reports when its phone client is missing. */
	protected abstract Throwable clientNotExist();

	public PlatformDb getDb() {
		return PlatformDb.of(getName());
	}

	public boolean isValid() {
		return getDb().hasAccount();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** SSO or web sign-in: both need a client or service missing here, so the choice changes nothing. */
	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		fail(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		fail(ACTION_SHARE);
	}

	public void removeAccount(boolean removeCookie) {
		getDb().clear();
	}

	private void fail(int action) {
		if (listener != null) {
			listener.onError(this, action, clientNotExist());
		}
	}

	/** Content of one share. */
	public static class ShareParams {
		private final HashMap<String, Object> params;

		public ShareParams() {
			this(new HashMap<String, Object>());
		}

		public ShareParams(HashMap<String, Object> params) {
			this.params = params;
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}
	}
}
