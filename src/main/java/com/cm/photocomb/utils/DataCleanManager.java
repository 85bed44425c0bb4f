package com.cm.photocomb.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Empties the app's cache and files directories (the directories themselves stay).
 */
public class DataCleanManager {

	/** /data/data/<package>/cache */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/** The internal cache and, when external storage is mounted, the external cache. */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir can return null. deleteContents returns early in that case.
			deleteContents(context.getExternalCacheDir());
		}
	}

	/** /data/data/<package>/files */
	public static void cleanFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		// listFiles returns null when the directory cannot be read.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// File.delete fails on a directory that is not empty, so subdirectories are emptied
			// first. Failed deletes are ignored.
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
