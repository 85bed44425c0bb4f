package com.cm.photocomb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * App preferences, one SharedPreferences file. An unset boolean reads as true, because every
 * flag the app reads unset is a "first time" or "not logged in" flag; an unset string reads as "",
 * an unset number as 0.
 */
public class PersistentUtils {
	private static final String PREFS_NAME = "photocomb_prefs";
	private static PersistentUtils instance;
	private SharedPreferences sp;

	private PersistentUtils(Context context) {
		// The application context is kept, so the singleton never holds an activity.
		sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only the first context matters; later calls ignore theirs.
	 */
	public static synchronized PersistentUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PersistentUtils(context);
		}
		return instance;
	}

	public void put(String key, String value) {
		// commit writes to disk synchronously on the calling thread, one write per put.
		sp.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void put(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void put(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, true);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public long getLong(String key) {
		return sp.getLong(key, 0L);
	}

	/** Stores obj as JSON; null removes the key. */
	public void saveDao(String key, Object obj) {
		if (obj == null) {
			sp.edit().remove(key).commit();
		} else {
			put(key, new Gson().toJson(obj));
		}
	}

	/** Returns null when nothing is stored under key. */
	public <T> T getDao(String key, Class<T> clazz) {
		// The default is null here rather than "", so a missing key and an empty value both return
		// null.
		String json = sp.getString(key, null);
		if (json == null || json.length() == 0) {
			return null;
		}
		// Gson throws if the stored JSON does not fit clazz.
		return new Gson().fromJson(json, clazz);
	}

	/**
	 * Read marks of messages, keyed by their url: unset means unread, so these default to false.
	 */
	public static boolean getBoolean(Context context, String key) {
		// This reads sp directly because the instance getBoolean would default to true.
		return getInstance(context).sp.getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getInstance(context).put(key, value);
	}
}
