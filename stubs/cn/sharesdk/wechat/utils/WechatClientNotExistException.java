package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's (share and sign-in service) error: the WeChat client is not installed.
 */
public class WechatClientNotExistException extends Exception {

	public WechatClientNotExistException() {
		super("WeChat client is not installed");
	}
}
