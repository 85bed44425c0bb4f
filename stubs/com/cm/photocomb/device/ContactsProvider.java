package com.cm.photocomb.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

/**
 * Device stand-in for the phone's contacts store (the system Contacts provider, authority
 * "com.android.contacts"), which Robolectric does not have. A small in-memory SQLite store of raw
 * contacts and their data rows (ContactsContract's column names), for what the app reads and
 * writes:
 * <ul>
 * <li>Phone.CONTENT_URI: query of the phone numbers with DISPLAY_NAME, "sort_key", NUMBER and
 * RAW_CONTACT_ID; insert adds a phone number, and a new raw contact for it unless RAW_CONTACT_ID is
 * given (DISPLAY_NAME and NUMBER, optional "sort_key" which defaults to the name): this is how a
 * test puts a contact on the phone.</li>
 * <li>Data.CONTENT_URI: query, insert and update of data rows (the contact photo row: RAW_CONTACT_ID,
 * MIMETYPE, Photo.PHOTO).</li>
 * </ul>
 * Selections and sort orders are passed through as SQL. Changes are notified on ContactsContract's
 * authority URI.
 */
public class ContactsProvider extends ContentProvider {

	public static final String AUTHORITY = ContactsContract.AUTHORITY;

	private static final int DATA = 1;
	private static final int PHONES = 2;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(AUTHORITY, "data", DATA);
		MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null name makes the database in-memory, so nothing outlives the provider, unlike the
		// phone's contacts store, which keeps its rows.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "display_name TEXT, sort_key TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, data1 TEXT, data15 BLOB)");
				// One row per phone number, with its contact's name.
				db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, data.raw_contact_id AS raw_contact_id, "
						+ "raw_contacts.display_name AS display_name, raw_contacts.sort_key AS sort_key, "
						+ "data.data1 AS data1 FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id "
						+ "WHERE data.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = match(uri) == PHONES ? "phones" : "data";
		Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null,
				null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return match(uri) == PHONES ? Phone.CONTENT_TYPE : Data.CONTENT_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long id;
		if (match(uri) == PHONES) {
			db.beginTransaction();
			try {
				Long rawId = values.getAsLong(Data.RAW_CONTACT_ID);
				if (rawId == null) {
					String name = values.getAsString(Phone.DISPLAY_NAME);
					String sortKey = values.getAsString("sort_key");
					ContentValues raw = new ContentValues();
					raw.put("display_name", name);
					raw.put("sort_key", sortKey != null ? sortKey : name);
					rawId = db.insertOrThrow("raw_contacts", null, raw);
				}
				ContentValues phone = new ContentValues();
				phone.put(Data.RAW_CONTACT_ID, rawId);
				phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				phone.put(Phone.NUMBER, values.getAsString(Phone.NUMBER));
				id = db.insertOrThrow("data", null, phone);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} else {
			id = db.insertOrThrow("data", null, values);
		}
		notifyChange();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (match(uri) != DATA) {
			throw new UnsupportedOperationException("Update of " + uri + " is not supported");
		}
		int count = helper.getWritableDatabase().update("data", values, selection, selectionArgs);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	/** The app deletes no contacts. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Delete of " + uri + " is not supported");
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown contacts URI " + uri);
		}
		return match;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
	}
}
