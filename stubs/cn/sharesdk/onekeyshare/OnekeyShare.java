package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's (share and sign-in service) one-step share sheet. Every platform of the
 * sheet needs its phone client and none is installed here, so show() hands the share to the
 * first platform, WeChat, which reports WechatClientNotExistException: the sheet tells the user
 * so in a toast naming the missing client, and hands the error on to the callback's onError.
 * The callback methods of this class itself do nothing.
 */
public class OnekeyShare implements PlatformActionListener {

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;

	/** Display options of the sheet, which never opens here. */
	public void setSilent(boolean silent) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setShareFromQQAuthSupport(boolean support) {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(final Context context) {
		final PlatformActionListener target = callback != null ? callback : this;
		Platform platform = new Wechat(context);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				target.onComplete(platform, action, res);
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Toast.makeText(context, platform.getName() + "未安装", Toast.LENGTH_SHORT).show();
				target.onError(platform, action, throwable);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				target.onCancel(platform, action);
			}
		});
		platform.share(new Platform.ShareParams(new HashMap<String, Object>(params)));
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}
}
