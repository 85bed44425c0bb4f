package cn.sharesdk.onekeyshare;

/**
 * Stand-in for ShareSDK's (share and sign-in service) share-sheet look.
 */
public enum OnekeyShareTheme {
	CLASSIC
}
