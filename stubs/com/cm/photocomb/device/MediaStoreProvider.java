package com.cm.photocomb.device;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Device stand-in for the phone's media store (the system MediaStore provider, authority "media"),
 * which Robolectric does not have. It indexes real image and video files on the phone's storage
 * in an in-memory SQLite table per kind, for the URIs the app uses:
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI and MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
 * with their item URIs (".../#"). Selections and sort orders are passed through as SQL.
 * <p>
 * Files come in the ways the phone's media scanner takes them: insert with MediaStore's _data
 * (the absolute path; the other columns are read from the file unless given), the call
 * {@link #METHOD_SCAN} with a file or folder path as arg, Android's own scan_file call (MediaStore.scanFile,
 * which Intent makes for a camera intent's file: EXTRA_OUTPUT and which gets the file's row in
 * Intent.EXTRA_STREAM), and the app's
 * Intent.ACTION_MEDIA_SCANNER_SCAN_FILE broadcasts with a file: URI. A scanned path whose file is
 * gone is dropped from the store. delete removes the rows and their files. Every change is
 * notified to the observers of the URI. An item URI opens its file for reading and writing.
 */
public class MediaStoreProvider extends ContentProvider {

	public static final String AUTHORITY = "media";
	/** ContentResolver.call method: scans arg (a file or a folder, recursively) into the store. */
	public static final String METHOD_SCAN = "scan";
	/** ContentResolver.call method of MediaStore.scanFile: scans the file arg and answers its row. */
	private static final String METHOD_SCAN_FILE = "scan_file";

	private static final String IMAGES_TABLE = "images";
	private static final String VIDEO_TABLE = "video";

	private static final int IMAGES = 1;
	private static final int IMAGE_ID = 2;
	private static final int VIDEO = 3;
	private static final int VIDEO_ID = 4;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(AUTHORITY, "external/images/media", IMAGES);
		MATCHER.addURI(AUTHORITY, "external/images/media/#", IMAGE_ID);
		MATCHER.addURI(AUTHORITY, "external/video/media", VIDEO);
		MATCHER.addURI(AUTHORITY, "external/video/media/#", VIDEO_ID);
	}

	/** Columns both kinds share (MediaStore's names). */
	private static final String COMMON_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE NOT NULL, "
			+ "_display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT, bucket_id INTEGER, "
			+ "bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// No name: the store lives in memory, as long as the provider.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + IMAGES_TABLE + " (" + COMMON_COLUMNS + ", picasa_id TEXT)");
				db.execSQL("CREATE TABLE " + VIDEO_TABLE + " (" + COMMON_COLUMNS
						+ ", album TEXT, artist TEXT, duration INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};

		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addDataScheme("file");
		BroadcastReceiver scanReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getData() != null && intent.getData().getPath() != null) {
					scan(new File(intent.getData().getPath()));
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 33) {
			getContext().registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			getContext().registerReceiver(scanReceiver, filter);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		Cursor cursor = helper.getReadableDatabase().query(table(match), projection,
				withId(match, uri, selection), selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (match(uri)) {
		case IMAGES:
			return MediaStore.Images.Media.CONTENT_TYPE;
		case VIDEO:
			return MediaStore.Video.Media.CONTENT_TYPE;
		default:
			Cursor cursor = query(uri, new String[] { MediaStore.MediaColumns.MIME_TYPE }, null, null, null);
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		}
	}

	/** Adds (or, for a path already in the store, rescans) the file named by _data. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		if (match != IMAGES && match != VIDEO) {
			throw new IllegalArgumentException("Insert into " + uri + " is not supported");
		}
		String path = values.getAsString(MediaStore.MediaColumns.DATA);
		if (path == null) {
			throw new IllegalArgumentException("_data (the file path) is required");
		}
		return store(match == IMAGES ? IMAGES_TABLE : VIDEO_TABLE, new File(path), values);
	}

	/** Removes the matching rows and, as the phone's media store does, their files. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		String table = table(match);
		String where = withId(match, uri, selection);
		SQLiteDatabase db = helper.getWritableDatabase();
		List<String> paths = new ArrayList<String>();
		Cursor cursor = db.query(table, new String[] { MediaStore.MediaColumns.DATA }, where, selectionArgs,
				null, null, null);
		try {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		int count = db.delete(table, where, selectionArgs);
		for (String path : paths) {
			new File(path).delete();
		}
		if (count > 0) {
			notifyChange(baseUri(table));
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		String table = table(match);
		int count = helper.getWritableDatabase().update(table, values, withId(match, uri, selection), selectionArgs);
		if (count > 0) {
			notifyChange(baseUri(table));
		}
		return count;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (METHOD_SCAN.equals(method) && arg != null) {
			scan(new File(arg));
			return null;
		}
		if (METHOD_SCAN_FILE.equals(method) && arg != null) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
			return out;
		}
		return super.call(method, arg, extras);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return openFileHelper(uri, mode);
	}

	/**
	 * What the phone's media scanner does with a path: index image and video files, forget missing ones.
	 * Answers the row of a scanned image or video file, else null.
	 */
	private Uri scan(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					scan(child);
				}
			}
		} else if (file.isFile()) {
			String mime = mimeType(file.getName());
			if (mime != null) {
				return store(mime.startsWith("image/") ? IMAGES_TABLE : VIDEO_TABLE, file, new ContentValues());
			}
		} else {
			String[] args = { file.getAbsolutePath() };
			SQLiteDatabase db = helper.getWritableDatabase();
			for (String table : new String[] { IMAGES_TABLE, VIDEO_TABLE }) {
				if (db.delete(table, MediaStore.MediaColumns.DATA + " = ?", args) > 0) {
					notifyChange(baseUri(table));
				}
			}
		}
		return null;
	}

	/** Writes the row of one file: given values first, the rest read from the file. */
	private Uri store(String table, File file, ContentValues given) {
		ContentValues values = new ContentValues(given);
		String path = file.getAbsolutePath();
		String name = file.getName();
		File parent = file.getParentFile();
		long modified = file.lastModified() > 0 ? file.lastModified() : System.currentTimeMillis();

		values.put(MediaStore.MediaColumns.DATA, path);
		putIfAbsent(values, MediaStore.MediaColumns.DISPLAY_NAME, name);
		putIfAbsent(values, MediaStore.MediaColumns.TITLE,
				name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
		putIfAbsent(values, MediaStore.MediaColumns.SIZE, file.length());
		putIfAbsent(values, MediaStore.MediaColumns.MIME_TYPE, mimeType(name));
		if (parent != null) {
			putIfAbsent(values, "bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
			putIfAbsent(values, "bucket_display_name", parent.getName());
		}
		putIfAbsent(values, MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		putIfAbsent(values, MediaStore.MediaColumns.DATE_MODIFIED, modified / 1000);
		// Capture time in milliseconds; without one given, the file's time stands for it.
		putIfAbsent(values, "datetaken", modified);
		if (VIDEO_TABLE.equals(table)) {
			putIfAbsent(values, "album", parent != null ? parent.getName() : null);
			putIfAbsent(values, "duration", videoDuration(path));
		}

		SQLiteDatabase db = helper.getWritableDatabase();
		long id = -1;
		Cursor cursor = db.query(table, new String[] { "_id" }, MediaStore.MediaColumns.DATA + " = ?",
				new String[] { path }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		if (id >= 0) {
			db.update(table, values, "_id = ?", new String[] { String.valueOf(id) });
		} else {
			id = db.insertOrThrow(table, null, values);
		}
		Uri base = baseUri(table);
		notifyChange(base);
		return ContentUris.withAppendedId(base, id);
	}

	private static void putIfAbsent(ContentValues values, String key, Object value) {
		if (values.containsKey(key) || value == null) {
			return;
		}
		if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Integer) {
			values.put(key, (Integer) value);
		} else {
			values.put(key, value.toString());
		}
	}

	/** Duration in ms from the file's metadata, 0 if it cannot be read. */
	private static long videoDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration != null ? Long.parseLong(duration) : 0;
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing held
			}
		}
	}

	/** MIME type of an image or video file name, null for any other file. */
	private static String mimeType(String name) {
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
		if (ext.equals("jpg") || ext.equals("jpeg")) {
			return "image/jpeg";
		} else if (ext.equals("png") || ext.equals("gif") || ext.equals("bmp") || ext.equals("webp")) {
			return "image/" + ext;
		} else if (ext.equals("mp4")) {
			return "video/mp4";
		} else if (ext.equals("3gp")) {
			return "video/3gpp";
		} else if (ext.equals("mkv")) {
			return "video/x-matroska";
		} else if (ext.equals("avi")) {
			return "video/avi";
		} else if (ext.equals("mov")) {
			return "video/quicktime";
		}
		return null;
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown media URI " + uri);
		}
		return match;
	}

	private static String table(int match) {
		return match == IMAGES || match == IMAGE_ID ? IMAGES_TABLE : VIDEO_TABLE;
	}

	private static Uri baseUri(String table) {
		return IMAGES_TABLE.equals(table) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	}

	/** For an item URI, narrows the selection to its _id. */
	private static String withId(int match, Uri uri, String selection) {
		if (match != IMAGE_ID && match != VIDEO_ID) {
			return selection;
		}
		String byId = "_id = " + ContentUris.parseId(uri);
		return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
