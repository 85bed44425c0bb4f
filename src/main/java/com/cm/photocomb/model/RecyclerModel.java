/*
 * Describes one row of tab_local_recycler, pairing an image path with recycler thumbnail and file
 * paths and a time. SQL creates the table, Columns lists its column names, and getContentValues
 * builds the map the database layer inserts or updates. Its layout matches LocaIPriAlbumModel;
 * only the table name and the path column names differ.
 */
package com.cm.photocomb.model;

import android.content.ContentValues;

import com.cm.photocomb.database.ContentCreator;

public class RecyclerModel implements ContentCreator {

    /**
     * Holds the _id value. getContentValues never writes it, so on insert the database assigns the
     * next AUTOINCREMENT number.
     */
    private int id;
    private String img_path;
    private String recycler_thum_path;
    private String recycler_file_path;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getRecycler_thum_path() {
        return recycler_thum_path;
    }

    public void setRecycler_thum_path(String recycler_thum_path) {
        this.recycler_thum_path = recycler_thum_path;
    }

    public String getRecycler_file_path() {
        return recycler_file_path;
    }

    public void setRecycler_file_path(String recycler_file_path) {
        this.recycler_file_path = recycler_file_path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public static final class Columns {
        public static final String _ID = "_id";
        public static final String IMG_PATH = "img_path";
        public static final String RECYCLER_THUM_PATH = "recycler_thum_path";
        public static final String RECYCLER_FILE_PATH = "recycler_file_path";
        public static final String TIME = "time";
    }

    public static final String TABLE = "tab_local_recycler";
    /**
     * SQLite does not enforce the varchar lengths. "if not exists" makes this a no-op once the
     * table is present, so schema edits here do not reach existing databases.
     */
    public static final String SQL = "create table if not exists " + TABLE + "\n" +
            "(\n" +
            "   _id                  INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "   img_path         varchar(16),\n" +
            "   recycler_thum_path         varchar(32),\n" +
            "   recycler_file_path         varchar(32),\n" +
            "   time              long\n" +
            " );";

    /**
     * time is put as a long, and null path strings are stored as SQL NULL.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.IMG_PATH, img_path);
        contentValues.put(Columns.RECYCLER_THUM_PATH, recycler_thum_path);
        contentValues.put(Columns.RECYCLER_FILE_PATH, recycler_file_path);
        contentValues.put(Columns.TIME, time);
        return contentValues;
    }
}
