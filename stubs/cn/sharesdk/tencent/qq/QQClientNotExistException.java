package cn.sharesdk.tencent.qq;

/**
 * Stand-in for ShareSDK's (share and sign-in service) error: the QQ client is not installed.
 */
public class QQClientNotExistException extends Exception {

	public QQClientNotExistException() {
		super("QQ client is not installed");
	}
}
