/*
 * Keeps the app's photo bookkeeping in one SQLite file. That covers scanned images with their
 * processing flags, thumbnail paths and duplicate-group ids, user albums and the images filed into
 * them, person-to-contact links, and icon items. One instance opens a connection in its
 * constructor, and every method runs its SQL through that shared sQLiteDatabase field. Read
 * methods walk a cursor into model objects or XPhoto lists, often grouping neighbouring rows by
 * formatted time or by repeat group id. Write methods update, replace, insert or delete rows keyed
 * by img_path or _id, and a few also touch shared lists and maps on WorkApp.workApp.
 */
package com.cm.photocomb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.AlbumAndImgModel;
import com.cm.photocomb.model.ContactRelatedModel;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.model.LocaImgModel;
import com.cm.photocomb.model.LocalAlbumModel;
import com.cm.photocomb.model.RepeatGroupLocal;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.TimeComparator;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds one open connection for its whole life; close() releases it, and only save, saveAll and
 * the list-based deletes reopen it when the field is null.
 */
public final class Database extends SQLiteOpenHelper {
	
	/**
	 * Shared instance, built on the first getInstance call and then returned to every caller.
	 */
	private static Database database = null;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs the next time a
	 * connection is opened.
	 */
	private static final int DB_VERSION = 8;
	private static final String DB_NAME = "photocombapp.db";
	private Context mContext = null;
	private static final String TAG = Database.class.getSimpleName();
	/**
	 * The connection every method uses. It is set in the constructor and cleared by close().
	 */
	public SQLiteDatabase sQLiteDatabase = null;

	/**
	 * 创建DBhelper
	 */
	public Database(Context context) {
		// A null CursorFactory gives the platform's default cursors.
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
		// Opening here runs onCreate or onUpgrade at once, so the tables exist before any method
		// below is called.
		if (sQLiteDatabase == null) {
			sQLiteDatabase = getWritableDatabase();
		}
	}

	/**
	 * 单例模式
	 */
	public static Database getInstance(Context context) {
		// Only the first Context passed in is used; later calls return the existing instance and
		// ignore their argument.
		if (database == null) {
			database = new Database(context);
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// tab_local_img is keyed by img_path rather than _id, so a replace with a path that is
		// already stored overwrites that row. The int flag columns are tested against 1 by the
		// queries below, and repeat_group_id 0 is excluded from the duplicate-group queries.
		db.execSQL("create table if not exists tab_local_img\n"
				+ "(\n" + "   _id                  INTEGER,\n"
				+ "   system_id    varchar(16),\n"
				+ "   photo_id              varchar(32),\n"
				+ "   img_name         varchar(16),\n"
				+ "   img_path         varchar(16),\n"
				+ "   is_repeat_deal           int,\n"
				+ "   is_ingore           int,\n"
				+ "   is_classify_deal         int,\n"
				+ "   is_identify_deal         int,\n is_pri_album  int,\n" 
				+ "   thum_path         varchar(32),\n"
				+ "   repeat_group_id              int,\n"
				+ "   time              long,\n" + "   PRIMARY KEY(img_path)\n"
				+ ");");

		// The autoincrement _id, turned into a string, is what queryAlbum passes as album_id when
		// it reads tab_album_img.
		db.execSQL("create table if not exists tab_local_album\n" + "(\n"
				+ "   _id                  INTEGER PRIMARY KEY AUTOINCREMENT,\n"
				+ "   name              varchar(32),\n"
				+ "   remark    varchar(32),\n"
				+ "   path              varchar(32)\n" + ");");
		// Rows carry only a name; insertRepeat returns the new _id, and updateRepeatID takes such
		// a long id to store in repeat_group_id.
		db.execSQL("create table if not exists tab_repeat_group\n"
				+ "(\n"
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,\n"
				+ "  name   varchar(32)\n" + ");");

		// Keyed by img_path, so one path has at most one album row, and a replace with the same
		// path moves it to the new album. A status of 1 hides the row from the album reads below.
		db.execSQL("create table if not exists tab_album_img\n" + "(\n"
				+ "   _id                  INTEGER ,\n"
				+ "   img_id              varchar(32),\n"
				+ "   status              int,\n" + "   time              long,\n"
				+ "   img_path    varchar(64),\n"
				+ "   album_name    varchar(64),\n"
				+ "   album_id              varchar(32),\n"
				+ "   PRIMARY KEY(img_path)\n" + ");");

		// Keyed by personId, so a replace for the same person overwrites its contactId.
		db.execSQL("create table if not exists tab_contact_relate\n" + "(\n"
				+ "   _id                   INTEGER,\n"
				+ "   personId              varchar(32),\n"
				+ "   contactId    varchar(32),\n"
				+ "   PRIMARY KEY(personId)\n" + ");");

		// status and isDelete are ints that queryIconForStatus and queryIconForDelete filter on;
		// _id is what the icon update and delete helpers match.
		db.execSQL("create table if not exists tab_local_item\n" + "(\n"
				+ "   _id  INTEGER PRIMARY KEY AUTOINCREMENT,\n"
				+ "   imgIcon    varchar(16),\n" + "   name              varchar(16),\n"
				+ "   num              varchar(16),\n" + "   status  int,\n"
				+ "   isDelete  int\n" + ");");

	}

	/**
	 * Only tab_local_item is dropped and rebuilt. The other tables keep their data and their old
	 * schema, because onCreate creates them only if they do not already exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS tab_local_item");
		onCreate(db);

	}

	@Override
	public synchronized void close() {
		// After this, methods that do not check the field for null find no connection until a new
		// one is opened.
		if (sQLiteDatabase != null) {
			sQLiteDatabase.close();
			sQLiteDatabase = null;
		}
		super.close();
	}

	/**
	 * Returns every image row keyed by img_path; img_path is the primary key, so no two rows
	 * collide. As a side effect it seeds WorkApp.workApp.thumbpathMap with each non-empty
	 * thumbnail path whose image path is not already a key, so existing entries win.
	 */
	public HashMap<String, LocaImgModel> queryImgSystemID() {

		Cursor cursor = null;
		HashMap<String, LocaImgModel> listPhoto = new HashMap<String, LocaImgModel>();
		try {

			String sql = "SELECT *  from tab_local_img";
			cursor = sQLiteDatabase.rawQuery(sql, null);
			// The count check keeps moveToFirst and the do-while from reading a row of an empty
			// cursor; an empty table gives an empty map.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				do {
					LocaImgModel localImgModel = new LocaImgModel();
					localImgModel.setSystem_id(cursor.getString(cursor
							.getColumnIndex("system_id")));
					localImgModel.setImg_path(cursor.getString(cursor
							.getColumnIndex("img_path")));
					localImgModel.setThum_path(cursor.getString(cursor
							.getColumnIndex("thum_path")));
					if (!TextUtils.isEmpty(localImgModel.getThum_path())
							&& !WorkApp.workApp.thumbpathMap
									.containsKey(localImgModel.getImg_path())) {
						// Appending "" turns the path into a String key, and gives the text "null"
						// if the path is null.
						WorkApp.workApp.thumbpathMap.put(
								localImgModel.getImg_path() + "",
								localImgModel.getThum_path());
					}
					localImgModel
							.setIs_classify_deal(cursor.getInt(cursor
									.getColumnIndex("is_classify_deal")));
					localImgModel.setIs_repeat_deal(cursor.getInt(cursor
							.getColumnIndex("is_repeat_deal")));
					localImgModel.setIs_identify_deal(cursor.getInt(cursor
							.getColumnIndex("is_identify_deal")));
					localImgModel.setIs_pri_album(cursor.getInt(cursor
							.getColumnIndex("is_pri_album")));
					listPhoto.put(localImgModel.getImg_path(), localImgModel);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Any exception is logged, and the entries gathered so far are still returned.
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listPhoto;
	}

	/**
	 * Builds one bucket per tab_local_album row, flagged as an app album. Each bucket's images
	 * come from qureyAlbumDataForID, with the row's _id used as album_id, so the count is the
	 * number of that album's rows whose status is not 1. This runs one extra query per album.
	 */
	public List<ImageBucketModel> queryAlbum() {
		Cursor cursor = null;
		List<ImageBucketModel> listPhoto = new ArrayList<ImageBucketModel>();
		try {
			String sql = "SELECT *  from tab_local_album";
			cursor = sQLiteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ImageBucketModel localAlbumModel = new ImageBucketModel();
					String id = cursor.getInt(cursor.getColumnIndex("_id"))
							+ "";
					localAlbumModel.setBucketId(id);
					localAlbumModel.setIsAppAlbum(true);
					localAlbumModel.setBucketName(cursor.getString(cursor
							.getColumnIndex("name")));
					List<XPhoto> photoList = new ArrayList<XPhoto>();
					// id is built from an int plus "", so it is never empty and the lookup always
					// runs.
					if (!TextUtils.isEmpty(id)) {
						photoList = qureyAlbumDataForID(id);
					}
					localAlbumModel.setImageList(photoList);
					localAlbumModel.setCount(photoList.size());
					listPhoto.add(localAlbumModel);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listPhoto;
	}

	/**
	 * Splits all images, newest first, into lists of neighbouring rows that share the same
	 * MethodUtils.formatTime string. Only the previous row's string is compared, so a list ends
	 * whenever the string changes: rows formatting to A, A, B give lists of 2 and 1.
	 */
	public List<List<XPhoto>> qureyAllPic() {
		Cursor cursor = null;
		List<List<XPhoto>> listPhoto = new ArrayList<List<XPhoto>>();
		String tempTime = "";
		try {
			String sql = "SELECT * from tab_local_img  ORDER BY time DESC";
			cursor = sQLiteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					XPhoto xPhoto = new XPhoto();
					xPhoto.setFile_path(cursor.getString(cursor
							.getColumnIndex("img_path")));
					xPhoto.setThumb_path(cursor.getString(cursor
							.getColumnIndex("thum_path")));
					xPhoto.setCreate_time(cursor.getLong(cursor
							.getColumnIndex("time")));
					String strTime = MethodUtils.formatTime(xPhoto
							.getCreate_time());
					// The first row opens the first list and seeds tempTime for the comparisons
					// that follow.
					if (listPhoto.size() == 0) {
						List<XPhoto> listTemp = new ArrayList<XPhoto>();
						listTemp.add(xPhoto);
						tempTime = strTime;
						listPhoto.add(listTemp);
					} else {
						if (!strTime.equals(tempTime)) {
							List<XPhoto> listTemp = new ArrayList<XPhoto>();
							listTemp.add(xPhoto);
							tempTime = strTime;
							listPhoto.add(listTemp);
						} else {
							int size = listPhoto.size();
							// The same string as the previous row appends the photo to the most
							// recent list.
							listPhoto.get(size - 1).add(xPhoto);
						}
					}
					
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listPhoto;
	}
	
	/**
	 * Flat list of every image, newest first, with path, thumbnail and time filled in.
	 */
	public List<XPhoto> qureyAllPicForImg() {
		Cursor cursor = null;
		List<XPhoto> listPhoto = new ArrayList<XPhoto>();
		try {
			String sql = "SELECT * from tab_local_img  ORDER BY time DESC";
			cursor = sQLiteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					XPhoto xPhoto = new XPhoto();
					xPhoto.setFile_path(cursor.getString(cursor
							.getColumnIndex("img_path")));
					xPhoto.setThumb_path(cursor.getString(cursor
							.getColumnIndex("thum_path")));
					xPhoto.setCreate_time(cursor.getLong(cursor
							.getColumnIndex("time")));
					MethodUtils.formatTime(xPhoto.getCreate_time());
					listPhoto.add(xPhoto);
					
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listPhoto;
	}
	
	/**
	 * Sets is_ingore to 1 for each photo's path, which keeps it out of qureyGroupPic and
	 * qureyGroupCount. Each update runs as its own statement, with no surrounding transaction.
	 */
	public void setIngore(List<XPhoto> list){
		for (int i = 0; i < list.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put("is_ingore", 1);
			sQLiteDatabase.update("tab_local_img", cv, "img_path=?",
					new String[] { String.valueOf(list.get(i).getFile_path()) });
		}
	}

	/**
	 * 查询重复的图像
	 */
	public List<List<XPhoto>> qureyGroupPic() {

		// Sorting by repeat_group_id first makes each group's rows contiguous, so a change of id
		// marks the start of a new group. In SQL a NULL flag fails "!= 1" and a NULL group id
		// fails "not in (0)", so rows whose columns were never set are left out as well.
		Cursor cursor = null;
		List<List<XPhoto>> listPhoto = new ArrayList<List<XPhoto>>();
		try {
			String sql = "SELECT * from tab_local_img WHERE repeat_group_id not in (0) "
					+ " and is_pri_album != 1 and is_ingore != 1 "
					+ " ORDER BY repeat_group_id DESC, time DESC";
			cursor = sQLiteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String strGroupId = "";
				do {
					XPhoto xPhoto = new XPhoto();
					xPhoto.setFile_path(cursor.getString(cursor
							.getColumnIndex("img_path")));
					xPhoto.setCreate_time(cursor.getLong(cursor
							.getColumnIndex("time")));
					xPhoto.setThumb_path(cursor.getString(cursor
							.getColumnIndex("thum_path")));
					String groupId = cursor.getString(cursor
							.getColumnIndex("repeat_group_id"));
					if (listPhoto.size() == 0) {
						List<XPhoto> listTemp = new ArrayList<XPhoto>();
						listTemp.add(xPhoto);
						strGroupId = groupId;
						listPhoto.add(listTemp);
					} else {
						// When the group id changes, the group just finished is dropped if it
						// holds only one photo, since a lone image has nothing to be a copy of.
						if (!strGroupId.equals(groupId)) {
							int size = listPhoto.size();
							if (listPhoto.get(size - 1).size() == 1) {
								listPhoto.remove(size - 1);
							}
							List<XPhoto> listTemp = new ArrayList<XPhoto>();
							listTemp.add(xPhoto);
							strGroupId = groupId;
							listPhoto.add(listTemp);
						} else {
							int size = listPhoto.size();
							listPhoto.get(size - 1).add(xPhoto);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The check inside the loop never sees the last group, so this pass removes it if it is a
		// single. For ids 5, 5, 3 the loop leaves lists of 2 and 1, and this pass drops the id-3
		// list.
		Iterator<List<XPhoto>> ite = listPhoto.iterator();
		while (ite.hasNext()) {
			List<XPhoto> list = ite.next();
			if (list.size() > 0) {
				if (list.size() == 1) {
					ite.remove();
				}
			}
		}
		// The final order of the groups comes from TimeComparator, replacing the group-id order
		// the SQL produced.
		TimeComparator pinyinComparator = new TimeComparator();
		Collections.sort(listPhoto, pinyinComparator);
		
		return listPhoto;
	}
	
	/**
	 * Returns how many photos are surplus copies. Each group of n rows adds n − 1, so groups of 3,
	 * 1 and 2 give 2 + 0 + 1 = 3. It applies the same filters as qureyGroupPic, and returns 0 on
	 * error after the finally block closes the cursor.
	 */
	public int qureyGroupCount() {

		Cursor cursor = null;
		int totalCount = 0;
		try {
			String sql = "SELECT count(*) from tab_local_img WHERE repeat_group_id not in (0) "
					+ " and is_pri_album != 1 and is_ingore != 1 "
					+ " group by repeat_group_id";
			cursor = sQLiteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					int groupCount = cursor.getInt(0);
					if (groupCount > 1){
						totalCount  =  totalCount + (groupCount - 1);
					}
					
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return totalCount;
	}


	/**
	 * Same grouping by neighbouring formatTime strings as qureyAllPic, but the photos carry no
	 * thumbnail path.
	 */
	public List<List<XPhoto>> qureyAllPicforTime() {
		Cursor cursor = null;
		List<List<XPhoto>> listPhoto = new ArrayList<List<XPhoto>>();
		String tempTime = "";
		try {
			String sql = "SELECT * from tab_local_img ORDER BY time DESC";
			cursor = sQLiteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					XPhoto xPhoto = new XPhoto();
					xPhoto.setFile_path(cursor.getString(cursor
							.getColumnIndex("img_path")));
					xPhoto.setCreate_time(cursor.getLong(cursor
							.getColumnIndex("time")));
					String strTime = MethodUtils.formatTime(xPhoto
							.getCreate_time());
					if (listPhoto.size() == 0) {
						List<XPhoto> listTemp = new ArrayList<XPhoto>();
						listTemp.add(xPhoto);
						tempTime = strTime;
						listPhoto.add(listTemp);
					} else {
						if (!strTime.equals(tempTime)) {
							List<XPhoto> listTemp = new ArrayList<XPhoto>();
							listTemp.add(xPhoto);
							tempTime = strTime;
							listPhoto.add(listTemp);
						} else {
							int size = listPhoto.size();
							listPhoto.get(size - 1).add(xPhoto);
						}
					}
					
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listPhoto;
	}

	/**
	 * Groups one album's visible images, newest first, into lists of neighbouring rows with the
	 * same formatTime string. String.valueOf turns a null id into the text "null", which matches
	 * no row.
	 */
	public List<List<XPhoto>> qureyAlbumData(String strAlbumID) {
		Cursor cursor = null;
		List<List<XPhoto>> listPhoto = new ArrayList<List<XPhoto>>();
		String tempTime = "";
		try {
			String sql = "SELECT * from tab_album_img where album_id = ? "
					+ " and status != 1 " + " ORDER BY time DESC";
			cursor = sQLiteDatabase.rawQuery(sql,
					new String[] { String.valueOf(strAlbumID) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					XPhoto xPhoto = new XPhoto();
					xPhoto.setFile_path(cursor.getString(cursor
							.getColumnIndex("img_path")));
					xPhoto.setCreate_time(cursor.getLong(cursor
							.getColumnIndex("time")));
					String strTime = MethodUtils.formatTime(xPhoto
							.getCreate_time());
					if (listPhoto.size() == 0) {
						List<XPhoto> listTemp = new ArrayList<XPhoto>();
						listTemp.add(xPhoto);
						tempTime = strTime;
						listPhoto.add(listTemp);
					} else {
						if (!strTime.equals(tempTime)) {
							List<XPhoto> listTemp = new ArrayList<XPhoto>();
							listTemp.add(xPhoto);
							tempTime = strTime;
							listPhoto.add(listTemp);
						} else {
							int size = listPhoto.size();
							listPhoto.get(size - 1).add(xPhoto);
						}
					}
					
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listPhoto;
	}

	/**
	 * Counts the rows of album id "-2" whose status is not 1. It returns -1 if the cursor is null
	 * or the query throws.
	 */
	public int getMyFavoriteCount() {
		Cursor cursor = null;
		try {
			String sql = "SELECT * from tab_album_img where album_id = ? "  + " and status != 1 ";
			cursor = sQLiteDatabase.rawQuery(sql,
					new String[] { String.valueOf("-2") });
			if (cursor == null){
				return -1;
			}else{
				return cursor.getCount();
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	/**
	 * Flat list of an album's visible images, newest first, with only path and time filled in;
	 * queryAlbum uses it to fill each bucket.
	 */
	public List<XPhoto> qureyAlbumDataForID(String strAlbumID) {
		Cursor cursor = null;
		List<XPhoto> listPhoto = new ArrayList<XPhoto>();
		try {
			String sql = "SELECT * from tab_album_img where album_id = ? "
					+ " and status != 1 " + " ORDER BY time DESC";
			cursor = sQLiteDatabase.rawQuery(sql,
					new String[] { String.valueOf(strAlbumID) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					XPhoto xPhoto = new XPhoto();
					xPhoto.setFile_path(cursor.getString(cursor
							.getColumnIndex("img_path")));
					xPhoto.setCreate_time(cursor.getLong(cursor
							.getColumnIndex("time")));
					listPhoto.add(xPhoto);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listPhoto;
	}

	/**
	 * Returns only the personId of every contact link, in the order the table yields them.
	 */
	public List<String> queryContactRelate() {
		Cursor cursor = null;
		List<String> listPhoto = new ArrayList<String>();
		try {
			String sql = "SELECT * from tab_contact_relate";
			cursor = sQLiteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					listPhoto.add(cursor.getString(cursor
							.getColumnIndex("personId")));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listPhoto;
	}

	/**
	 * img_path is the primary key, so at most one album row changes. Setting status to 1 hides it
	 * from the album reads above.
	 */
	public void updateStatus(int status, String strPath) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		sQLiteDatabase.update("tab_album_img", cv, "img_path=?",
				new String[] { strPath });
	}

	/**
	 * True when the path has a row in the given album. Unlike the album reads, status is not
	 * checked, so a hidden row still counts.
	 */
	public boolean queryIsCollect(String strAlbumID, String strPath) {
		Cursor cursor = null;
		boolean isCollect = false;
		try {
			String sql = "SELECT * from tab_album_img where album_id = ? "
					+ " and img_path  = ?";
			cursor = sQLiteDatabase.rawQuery(sql, new String[] {
					strAlbumID, strPath });
			if (cursor != null && cursor.getCount() > 0) {
				isCollect = true;
			} else {
				isCollect = false;
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isCollect;
	}

	/**
	 * Marks the image as classified by setting is_classify_deal to 1.
	 */
	public void updateIsClassify(String filepath) {
		ContentValues cv = new ContentValues();
		cv.put("is_classify_deal", 1);
		sQLiteDatabase.update("tab_local_img", cv, "img_path=?",
				new String[] { String.valueOf(filepath) });
	}

	/**
	 * Sets the status that queryIconForStatus filters icon items on.
	 */
	public void updateIconStatus(int id, int status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		sQLiteDatabase.update("tab_local_item", cv, "_id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Updates the stored num text of one icon item. Errors are only logged, so the caller cannot
	 * tell whether the row changed.
	 */
	public void updateIconNum(int id, String num) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("num", num);
			sQLiteDatabase.update("tab_local_item", cv, "_id=?",
					new String[] { String.valueOf(id) });
			LogUtils.d(TAG, "updateIconNum");
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Stores the thumbnail path that queryImgSystemID copies into thumbpathMap.
	 */
	public void updateThumpath(String filepath, String thumpath) {
		ContentValues cv = new ContentValues();
		cv.put("thum_path", thumpath);
		sQLiteDatabase.update("tab_local_img", cv, "img_path=?",
				new String[] { String.valueOf(filepath) });
	}

	/** 查询缩略图路径是否存在 */
	public boolean queryIsThumpath(String thumpath) {
		// True when any image row already uses this thumbnail path; errors are reported as false.
		Cursor cursor = null;
		try {
			String sql = "SELECT *  from tab_local_img where thum_path = ?";
			cursor = sQLiteDatabase.rawQuery(sql,
					new String[] { thumpath });
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			LogUtils.e(e.toString());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Renames an album. The bucket id string is matched against _id.
	 */
	public void updateLocalAlbum(ImageBucketModel model) {
		ContentValues cv = new ContentValues();
		cv.put("name", model.getBucketName());
		sQLiteDatabase.update("tab_local_album", cv, "_id=?",
				new String[] { String.valueOf(model.getBucketId()) });
	}

	/**
	 * Renames one icon item matched by its _id.
	 */
	public void updateItemIconModel(ItemIconModel model) {
		ContentValues cv = new ContentValues();
		cv.put("name", model.getName());
		sQLiteDatabase.update("tab_local_item", cv, "_id=?",
				new String[] { String.valueOf(model.getId()) });
	}

	/**
	 * Marks the image as identified by setting is_identify_deal to 1.
	 */
	public void updateIsIdentify(String filepath) {
		ContentValues cv = new ContentValues();
		cv.put("is_identify_deal", 1);
		sQLiteDatabase.update("tab_local_img", cv, "img_path=?",
				new String[] { String.valueOf(filepath) });
	}

	/**
	 * The id is written as text, but the column is declared int, so SQLite stores it as an
	 * integer: "5" becomes 5.
	 */
	public void updateRepeatID(List<XPhoto> listPhoto, long id) {
		for (XPhoto xPhoto : listPhoto) {
			ContentValues cv = new ContentValues();
			cv.put("repeat_group_id", id + "");
			sQLiteDatabase.update("tab_local_img", cv, "img_path=?",
					new String[] { String.valueOf(xPhoto.getFile_path()) });
		}
	}

	/**
	 * Marks each photo's row as done for the repeat check (is_repeat_deal = 1), one statement per
	 * path.
	 */
	public void updateRepeat(List<XPhoto> listPhoto) {
		for (XPhoto xPhoto : listPhoto) {
			ContentValues cv = new ContentValues();
			cv.put("is_repeat_deal", 1);
			sQLiteDatabase.update("tab_local_img", cv, "img_path=?",
					new String[] { String.valueOf(xPhoto.getFile_path()) });
		}
	}

	/**
	 * Only name is supplied and _id autoincrements, so each call adds a row. It returns the new
	 * row id, -1 when replace reports failure, or 0 if an exception escapes.
	 */
	public long insertRepeat(String name) {
		long sec = 0;
		try {
			ContentValues contentValue = new ContentValues();
			contentValue.put("name", name);
			sec = sQLiteDatabase.replace("tab_repeat_group", null,
					contentValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sec;
	}

	/**
	 * Counts icon rows by loading all of them into a cursor and reading its row count.
	 */
	public long getItemIconCount() {
		long sec = 0;
		try {
			String sql = "SELECT * from tab_local_item";
			Cursor cursor = sQLiteDatabase.rawQuery(sql, null);
			if (cursor != null) {
				sec = cursor.getCount();
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
		return sec;
	}

	/**
	 * True when an album row has exactly this name.
	 */
	public boolean isExistAlbum(String name) {
		Cursor cursor = null;
		boolean isCollect = false;
		try {
			String sql = "SELECT * from tab_local_album where name = ? ";
			cursor = sQLiteDatabase.rawQuery(sql, new String[] { name });
			if (cursor != null && cursor.getCount() > 0) {
				isCollect = true;
			} else {
				isCollect = false;
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isCollect;
	}

	/**
	 * True when an icon row has exactly this name.
	 */
	public boolean isExistIconName(String name) {
		Cursor cursor = null;
		boolean isCollect = false;
		try {
			String sql = "SELECT * from tab_local_item where name = ? ";
			cursor = sQLiteDatabase.rawQuery(sql, new String[] { name });
			if (cursor != null && cursor.getCount() > 0) {
				isCollect = true;
			} else {
				isCollect = false;
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isCollect;
	}

	/**
	 * The int status is bound as a string; the column's int affinity makes SQLite compare it as a
	 * number.
	 */
	public List<ItemIconModel> queryIconForStatus(int status) {
		Cursor cursor = null;
		List<ItemIconModel> listItem = new ArrayList<ItemIconModel>();
		try {
			String sql = "SELECT *  from tab_local_item where status = ? ";
			cursor = sQLiteDatabase.rawQuery(sql,
					new String[] { status + "" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				do {
					ItemIconModel itemIconModel = new ItemIconModel();
					itemIconModel.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));
					itemIconModel.setImgIcon(cursor.getString(cursor
							.getColumnIndex("imgIcon")));
					itemIconModel.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					itemIconModel.setNum(cursor
							.getString(cursor.getColumnIndex("num")));
					itemIconModel.setStatus(cursor.getInt(cursor
							.getColumnIndex("status")));
					itemIconModel.setIsDelete(cursor.getInt(cursor
							.getColumnIndex("isDelete")));
					listItem.add(itemIconModel);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listItem;
	}

	/**
	 * Returns icon rows whose isDelete is not 0; rows with a NULL isDelete fail the test and are
	 * left out.
	 */
	public List<ItemIconModel> queryIconForDelete() {
		Cursor cursor = null;
		List<ItemIconModel> listItem = new ArrayList<ItemIconModel>();
		try {
			String sql = "SELECT *  from tab_local_item where isDelete != ? ";
			cursor = sQLiteDatabase.rawQuery(sql,
					new String[] { 0 + "" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ItemIconModel itemIconModel = new ItemIconModel();
					itemIconModel.setId(cursor.getInt(cursor
							.getColumnIndex("_id")));
					itemIconModel.setImgIcon(cursor.getString(cursor
							.getColumnIndex("imgIcon")));
					itemIconModel.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					itemIconModel.setNum(cursor
							.getString(cursor.getColumnIndex("num")));
					itemIconModel.setStatus(cursor.getInt(cursor
							.getColumnIndex("status")));
					itemIconModel.setIsDelete(cursor.getInt(cursor
							.getColumnIndex("isDelete")));
					listItem.add(itemIconModel);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listItem;
	}

	/** 插入一条数据 */
	public <T> long save(T obj) {
		// id stays -1 for types not handled here or when an exception is thrown. Image,
		// album-image, contact and icon rows use replace, so an existing key is overwritten; album
		// and repeat-group rows use insert, so each call adds a row.
		long id = -1;
		if (sQLiteDatabase == null) {
			// SQLiteOpenHelper's getReadableDatabase hands back a writable connection unless
			// opening one for writing fails.
			sQLiteDatabase = getReadableDatabase();
		}
		try {
			if (obj instanceof LocaImgModel) {
				LocaImgModel bean = (LocaImgModel) obj;
				id = sQLiteDatabase.replace("tab_local_img", null,
						bean.getContentValues());// 返回一个新列的行ID号
			} else if (obj instanceof LocalAlbumModel) {
				LocalAlbumModel bean = (LocalAlbumModel) obj;
				id = sQLiteDatabase
						.insert("tab_local_album", null,
								bean.getContentValues());// 返回一个新列的行ID号
			} else if (obj instanceof RepeatGroupLocal) {
				RepeatGroupLocal bean = (RepeatGroupLocal) obj;
				id = sQLiteDatabase.insert("tab_repeat_group", null,
						bean.getContentValues());// 返回一个新列的行ID号
			} else if (obj instanceof AlbumAndImgModel) {
				AlbumAndImgModel bean = (AlbumAndImgModel) obj;
				id = sQLiteDatabase.replace("tab_album_img", null,
						bean.getContentValues());// 返回一个新列的行ID号
			} else if (obj instanceof ContactRelatedModel) {
				ContactRelatedModel bean = (ContactRelatedModel) obj;
				id = sQLiteDatabase.replace("tab_contact_relate", null,
						bean.getContentValues());// 返回一个新列的行ID号
			} else if (obj instanceof ItemIconModel) {
				ItemIconModel bean = (ItemIconModel) obj;
				id = sQLiteDatabase.replace("tab_local_item", null,
						bean.getContentValues());// 返回一个新列的行ID号
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/** 插入所有数据 */
	public <T> void saveAll(List<T> datas) {
		// Only image, album and repeat-group models are written; other types in the list are
		// skipped without notice.
		if (sQLiteDatabase == null) {
			sQLiteDatabase = getReadableDatabase();
		}
		// The whole list is one transaction: an exception skips setTransactionSuccessful, so
		// endTransaction rolls back every row written so far.
		sQLiteDatabase.beginTransaction();
		try {
			for (T t : datas) {
				if (t instanceof LocaImgModel) {
					LocaImgModel bean = (LocaImgModel) t;
					sQLiteDatabase.replace("tab_local_img", null,
							bean.getContentValues());
				} else if (t instanceof LocalAlbumModel) {
					LocalAlbumModel bean = (LocalAlbumModel) t;
					sQLiteDatabase.insert("tab_local_album", null,
							bean.getContentValues());
				} else if (t instanceof RepeatGroupLocal) {
					RepeatGroupLocal bean = (RepeatGroupLocal) t;
					sQLiteDatabase.insert("tab_repeat_group", null,
							bean.getContentValues());
				}
			}
			sQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sQLiteDatabase.endTransaction();
		}
	}
	
	/**根据路径删除图片*/
	public void deleteLocalImgForPath(List<String> list) {
		// A null or empty list returns before any transaction is started.
		if ((list == null) || (list.isEmpty())) {
			return;
		}
		if (sQLiteDatabase == null) {
			sQLiteDatabase = getReadableDatabase();
		}
		sQLiteDatabase.beginTransaction();
		try {
			for (String path : list) {
				sQLiteDatabase.delete("tab_local_img", "img_path=?",
						new String[] { String.valueOf(path) });
			}
			sQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sQLiteDatabase.endTransaction();
		}
	}

	public void deleteLocalImg(List<XPhoto> listPhoto) {
		// The map collects the deleted paths so the listToDeal scan below can check each entry by
		// key.
		Map<String, XPhoto> map = new HashMap<String, XPhoto>();
		if (listPhoto == null) {
			return;
		}
		if (sQLiteDatabase == null) {
			sQLiteDatabase = getReadableDatabase();
		}
		sQLiteDatabase.beginTransaction();
		try {
			for (XPhoto path : listPhoto) {
				map.put(path.getFile_path(), path);
				sQLiteDatabase.delete("tab_local_img", "img_path=?",
						new String[] { String.valueOf(path.getFile_path()) });
			}
			sQLiteDatabase.setTransactionSuccessful();
			// listToDeal is pruned after the transaction is marked successful but before
			// endTransaction commits, so if this loop throws, the deletes are still committed.
			Iterator<XPhoto> ite = WorkApp.workApp.listToDeal.iterator();
			while (ite.hasNext()) {
				XPhoto xPhoto = ite.next();
				if (map.containsKey(xPhoto.getFile_path())) {
					ite.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sQLiteDatabase.endTransaction();
		}
	}

	/**
	 * Removes each photo's album row by path inside one transaction; a failure rolls back all of
	 * them.
	 */
	public void deleteAlbumImg(List<XPhoto> listPhoto) {
		if (listPhoto == null) {
			return;
		}
		if (sQLiteDatabase == null) {
			sQLiteDatabase = getReadableDatabase();
		}
		sQLiteDatabase.beginTransaction();
		try {
			for (XPhoto path : listPhoto) {
				sQLiteDatabase.delete("tab_album_img", "img_path=?",
						new String[] { String.valueOf(path.getFile_path()) });
			}
			sQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sQLiteDatabase.endTransaction();
		}
	}

	/**
	 * Each model is deleted by its own key: image, album, repeat-group and icon rows by _id,
	 * album-image rows by img_path. Other types do nothing, and errors are only printed.
	 */
	public <T> void delete(T t) {
		if (sQLiteDatabase == null) {
			sQLiteDatabase = getReadableDatabase();
		}
		try {
			if (t instanceof LocaImgModel) {
				LocaImgModel bean = (LocaImgModel) t;
				sQLiteDatabase.delete("tab_local_img", "_id=?",
						new String[] { String.valueOf(bean.getId()) });
			} else if (t instanceof LocalAlbumModel) {
				LocalAlbumModel bean = (LocalAlbumModel) t;
				sQLiteDatabase.delete("tab_local_album", "_id=?",
						new String[] { String.valueOf(bean.getId()) });
			} else if (t instanceof RepeatGroupLocal) {
				RepeatGroupLocal bean = (RepeatGroupLocal) t;
				sQLiteDatabase.delete("tab_repeat_group", "_id=?",
						new String[] { String.valueOf(bean.get_id()) });
			} else if (t instanceof AlbumAndImgModel) {
				AlbumAndImgModel bean = (AlbumAndImgModel) t;
				sQLiteDatabase.delete("tab_album_img", "img_path=?",
						new String[] { String.valueOf(bean.getImg_path()) });
			} else if (t instanceof ItemIconModel) {
				ItemIconModel bean = (ItemIconModel) t;
				sQLiteDatabase.delete("tab_local_item", "_id=?",
						new String[] { String.valueOf(bean.getId()) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties tab_local_img; a null where clause removes every row.
	 */
	public void deleteLocalImg() {
		sQLiteDatabase.delete("tab_local_img", null, null);
	}

	/**
	 * The id string is bound as-is against the album's _id.
	 */
	public void deleteLocalAlbumModel(String id) {
		sQLiteDatabase.delete("tab_local_album", "_id=?",
				new String[] { id });
	}

	/**
	 * The id string is bound as-is against the icon item's _id.
	 */
	public void deleteItemIconModel(String id) {
		sQLiteDatabase.delete("tab_local_item", "_id=?",
				new String[] { id });
	}

	/**
	 * Only the three classes below get a cursor. Any other class leaves it null, and cursorToList
	 * then returns an empty list.
	 */
	public <T> List<T> queryAll(Class<T> clazz) {
		Cursor cursor = null;
		if (clazz == LocaImgModel.class) {
			String sql = "SELECT * from tab_local_img  ORDER BY time DESC";
			cursor = sQLiteDatabase.rawQuery(sql, null);
		} else if (clazz == LocalAlbumModel.class) {
			String sql = "SELECT * from tab_local_album";
			cursor = sQLiteDatabase.rawQuery(sql, null);
		} else if (clazz == ItemIconModel.class) {
			String sql = "SELECT * from tab_local_item";
			cursor = sQLiteDatabase.rawQuery(sql, null);
		}
		return cursorToList(cursor, clazz);

	}

	/**
	 * Unlike the other reads, an exception here makes the result null rather than a partial list.
	 * The cursor is closed in every case.
	 */
	private <T> List<T> cursorToList(Cursor cursor, Class<T> clazz) {
		List<T> list = null;
		try {
			list = new ArrayList<T>();
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					T t = cursorToObject(cursor, clazz);
					if (t != null) {
						list.add(t);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
			list = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Maps the cursor's current row into a new model, choosing the fields by clazz; any other
	 * class gives null, which cursorToList skips. Each cast matches the class checked in its
	 * branch.
	 */
	private <T> T cursorToObject(Cursor cursor, Class<T> clazz) {
		T t = null;
		// The image branch does not read thum_path or is_pri_album, so those stay at the model's
		// defaults.
		if (clazz == LocaImgModel.class) {
			LocaImgModel locaImg = new LocaImgModel();
			locaImg.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			locaImg.setImg_name(cursor.getString(cursor
					.getColumnIndex("img_name")));
			locaImg.setImg_path(cursor.getString(cursor
					.getColumnIndex("img_path")));
			locaImg.setIs_classify_deal(cursor.getInt(cursor
					.getColumnIndex("is_classify_deal")));
			locaImg.setIs_identify_deal(cursor.getInt(cursor
					.getColumnIndex("is_identify_deal")));
			locaImg.setIs_repeat_deal(cursor.getInt(cursor
					.getColumnIndex("is_repeat_deal")));
			locaImg.setPhoto_id(cursor.getString(cursor
					.getColumnIndex("photo_id")));
			locaImg.setRepeat_group_id(cursor.getInt(cursor
					.getColumnIndex("repeat_group_id")));
			locaImg.setSystem_id(cursor.getString(cursor
					.getColumnIndex("system_id")));
			locaImg.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			t = (T) locaImg;
		} else if (clazz == LocalAlbumModel.class) {
			LocalAlbumModel localAlbumModel = new LocalAlbumModel();
			localAlbumModel
					.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			localAlbumModel.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			localAlbumModel.setPath(cursor.getString(cursor
					.getColumnIndex("path")));
			localAlbumModel.setRemark(cursor.getString(cursor
					.getColumnIndex("remark")));
			t = (T) localAlbumModel;
		} else if (clazz == RepeatGroupLocal.class) {
			RepeatGroupLocal repeatGroupLocal = new RepeatGroupLocal();
			repeatGroupLocal
					.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			repeatGroupLocal.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			t = (T) repeatGroupLocal;
		} else if (clazz == AlbumAndImgModel.class) {
			AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
			albumAndImgModel
					.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			albumAndImgModel.setAlbum_id(cursor.getString(cursor
					.getColumnIndex("album_id")));
			albumAndImgModel.setAlbum_name(cursor.getString(cursor
					.getColumnIndex("album_name")));
			albumAndImgModel.setImg_id(cursor.getString(cursor
					.getColumnIndex("img_id")));
			albumAndImgModel.setImg_path(cursor.getString(cursor
					.getColumnIndex("img_path")));
			albumAndImgModel
					.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			t = (T) albumAndImgModel;
		} else if (clazz == ItemIconModel.class) {
			ItemIconModel itemIconModel = new ItemIconModel();
			itemIconModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			itemIconModel.setImgIcon(cursor.getString(cursor
					.getColumnIndex("imgIcon")));
			itemIconModel.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			itemIconModel.setNum(cursor.getString(cursor
					.getColumnIndex("num")));
			itemIconModel.setStatus(cursor.getInt(cursor
					.getColumnIndex("status")));
			itemIconModel.setIsDelete(cursor.getInt(cursor
					.getColumnIndex("isDelete")));
			t = (T) itemIconModel;
		}
		return t;
	}

}
