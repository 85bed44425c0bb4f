/*
 * Keeps records of recycled images in the SQLite table tab_local_recycler inside recycler.db, each
 * row holding an image path, a recycler thumbnail path, a recycler file path and a time.
 * getInstance returns one shared helper whose constructor opens the writable database into the
 * public sQLiteDatabase field used by every method. save and saveAll insert RecyclerModel rows
 * from getContentValues, while delete(XPhoto) removes by image path and delete(T) removes by row
 * id. qureyAllPicforPri and queryAll read all rows newest first, producing XPhoto objects or,
 * through cursorToList and cursorToObject, RecyclerModel objects.
 */
package com.cm.photocomb.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cm.photocomb.model.LocaImgModel;
import com.cm.photocomb.model.RecyclerModel;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.LogUtils;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.List;

public final class RecyclerDataBase extends SQLiteOpenHelper {
	private static final String TAG = RecyclerDataBase.class.getSimpleName();
	private Context mContext = null;
	private static final String DB_NAME = "recycler.db";
	/**
	 * A higher version triggers onUpgrade, which throws away the whole table.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Filled by the constructor and shared by all reads and writes; reads do not reopen it if it
	 * is cleared.
	 */
	public SQLiteDatabase sQLiteDatabase = null;
	/**
	 * Single cached helper; whichever Context reaches getInstance first is kept.
	 */
	private static RecyclerDataBase database = null;
	
	public RecyclerDataBase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
		if (sQLiteDatabase == null) {
			// First use creates recycler.db and runs onCreate, so the table is ready before any
			// query.
			sQLiteDatabase = this.getWritableDatabase();
		}
	}
	
	/**
	 * Later calls return the cached object and ignore their context argument.
	 */
	public static RecyclerDataBase getInstance(Context context) {
        if (database == null) {
        	database = new RecyclerDataBase(context);
        }
        return database;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table is created only when absent; SQLite does not enforce the varchar lengths given
		// here.
		String imagesTableSQL = "create table if not exists "       
				+ "tab_local_recycler" 
				+ "\n"
				+ "("
				+ "\n"
				+ "   _id                  INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "\n"
				+ "   img_path         varchar(16)," 
				+ "\n"
				+ "   recycler_thum_path         varchar(32),"       
				+ "\n"
				+ "   recycler_file_path         varchar(32),"       
				+ "\n"
				+ "   time              long" 
				+ "\n" 
				+ " );";	
		
		db.execSQL(imagesTableSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Upgrades lose every recycled-image row, because the table is dropped and recreated
		// empty.
		db.execSQL("DROP TABLE IF EXISTS " + "tab_local_recycler");
 
		this.onCreate(db);
	}
	
	@Override
	public synchronized void close() {
		// The cached connection is closed before the helper closes its own reference.
		if (sQLiteDatabase != null) {
			sQLiteDatabase.close();
		}
		super.close();
	}
	
	public <T> long save(T msg) {
		if (sQLiteDatabase == null) {
			sQLiteDatabase = this.getReadableDatabase();
		}
		// Stays -1 when msg is not a RecyclerModel or the insert fails; otherwise the new row id
		// is returned.
		long res = -1;
		try {
			if (msg instanceof RecyclerModel) {
				res = sQLiteDatabase.insert("tab_local_recycler", null,
						((RecyclerModel) msg).getContentValues());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Deletes every row whose img_path matches the photo's file path, so repeated rows for the
	 * same image all disappear.
	 */
	public void delete(XPhoto photo) {
		try {
			sQLiteDatabase.delete("tab_local_recycler",
					"img_path" + "=?", new String[] { String
							.valueOf(photo.getFile_path()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * All RecyclerModel items go in one transaction and other types are skipped; if anything
	 * throws, nothing from this call is kept.
	 */
	public <T> void saveAll(List<T> msgList) {
		if (sQLiteDatabase == null) {
			sQLiteDatabase = this.getReadableDatabase();
		}
		sQLiteDatabase.beginTransaction();
		try {
			for (T t : msgList) {
				if (t instanceof RecyclerModel) {
					sQLiteDatabase.insert("tab_local_recycler", null,
							((RecyclerModel) t).getContentValues());
				}
			}
			// Without this mark endTransaction treats the transaction as failed and undoes the
			// inserts.
			sQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the transaction whether the loop finished or threw.
			sQLiteDatabase.endTransaction();
		}
	}
	
	private <T> void delete(List<T> msgList) {
		if (msgList == null || msgList.isEmpty())
			return;
		if (sQLiteDatabase == null) {
			sQLiteDatabase = this.getReadableDatabase();
		}
		sQLiteDatabase.beginTransaction();
		try {
			for (T t : msgList) {
				if (t instanceof LocaImgModel) {
					RecyclerModel msgEntity = (RecyclerModel) t;
					sQLiteDatabase.delete("tab_local_recycler",
							"_id" + "=?", new String[] { String
									.valueOf(msgEntity.getId()) });
				}
			}
			sQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sQLiteDatabase.endTransaction();
		}
	}
	
	/**
	 * Deletes by _id inside its own transaction; for a non-RecyclerModel argument nothing is
	 * deleted but the empty transaction still commits.
	 */
	public <T> void delete(T msg) {
		if (sQLiteDatabase == null) {
			sQLiteDatabase = this.getReadableDatabase();
		}
		sQLiteDatabase.beginTransaction();
		try {
			if (msg instanceof RecyclerModel) {
				RecyclerModel img = (RecyclerModel) msg;
				sQLiteDatabase.delete("tab_local_recycler",
						"_id" + "=?", new String[] { String
								.valueOf(img.getId()) });
			}
			sQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sQLiteDatabase.endTransaction();
		}
	}
	
	/**
	 * Column mapping: recycler_file_path becomes the file name, img_path the file path and
	 * recycler_thum_path the thumb path. A row is kept only if FileUtils finds its thumbnail file,
	 * and errors are logged with the partial list returned.
	 */
	public List<XPhoto> qureyAllPicforPri() {
		Cursor cursor = null;
		List<XPhoto> list = new ArrayList<XPhoto>();
		try {
			String sqlString = "SELECT * from " + "tab_local_recycler" + " "+" ORDER BY " + "time" + " DESC";
		
			cursor = sQLiteDatabase.rawQuery(sqlString, null);
			// Without the count check the do-while would read from an empty cursor.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					XPhoto msgEntity = new XPhoto();
					msgEntity.setPhoto_id(cursor.getInt(cursor
							.getColumnIndex("_id")));
					msgEntity.setFile_name(cursor.getString(cursor
							.getColumnIndex("recycler_file_path")));
					msgEntity.setFile_path(cursor.getString(cursor
							.getColumnIndex("img_path")));
					msgEntity.setCreate_time(cursor.getLong(cursor
							.getColumnIndex("time")));
					msgEntity.setThumb_path(cursor.getString(cursor
							.getColumnIndex("recycler_thum_path")));
					
				
					if(FileUtils.fileIsExists(msgEntity.getThumb_path())){
						list.add(msgEntity);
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
		return list;
	}
	/**
	 * Only RecyclerModel triggers a query; any other class yields an empty list.
	 */
	public <T> List<T> queryAll(Class<T> mClass) {
		Cursor cursor = null;
		if (mClass == RecyclerModel.class) {
			String sqlString = "SELECT * from " + "tab_local_recycler" + " "+" ORDER BY " + "time" + " DESC";
			cursor = sQLiteDatabase.rawQuery(sqlString, null);
		} 
		return cursorToList(cursor, mClass);
	}
	
	/**
	 * An empty list means no rows, while null means mapping threw; the cursor is closed in both
	 * cases.
	 */
	private <T> List<T> cursorToList(Cursor cursor, Class<T> mClass) {
		List<T> list = null;
		try {
			list = new ArrayList<T>();

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					T t = cursorToObject(cursor, mClass);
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
	 * Returns null for any class but RecyclerModel, and cursorToList drops those nulls.
	 */
	private <T> T cursorToObject(Cursor cursor, Class<T> mClass) {
        T t = null;
        if (mClass == RecyclerModel.class) {
            RecyclerModel msgEntity = new RecyclerModel();
            msgEntity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            msgEntity.setImg_path(cursor.getString(cursor.getColumnIndex("img_path")));
            msgEntity.setRecycler_file_path(cursor.getString(cursor.getColumnIndex("recycler_file_path")));
            msgEntity.setRecycler_thum_path(cursor.getString(cursor.getColumnIndex("recycler_thum_path")));
            msgEntity.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            t = (T) msgEntity;
        }
        return t;
    }
	
}
