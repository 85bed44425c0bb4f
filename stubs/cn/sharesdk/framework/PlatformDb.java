package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's (share and sign-in service) stored account of one platform. Only an
 * authorization through the platform's phone client could fill it, and no client is installed
 * here, so it holds no user; removeAccount clears it.
 */
public class PlatformDb {

	private static final HashMap<String, PlatformDb> DBS = new HashMap<String, PlatformDb>();

	private final String platformName;
	private final HashMap<String, String> account = new HashMap<String, String>();

	private PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	/** One store per platform name, shared by every instance of that platform. */
	static synchronized PlatformDb of(String platformName) {
		PlatformDb db = DBS.get(platformName);
		if (db == null) {
			db = new PlatformDb(platformName);
			DBS.put(platformName, db);
		}
		return db;
	}

	boolean hasAccount() {
		return !account.isEmpty();
	}

	void clear() {
		account.clear();
	}

	public String getPlatformNname() {
		return platformName;
	}

	public String getUserId() {
		return account.get("userID");
	}

	public String getUserName() {
		return account.get("nickname");
	}

	public String getUserIcon() {
		return account.get("icon");
	}

	public String getUserGender() {
		return account.get("gender");
	}
}
