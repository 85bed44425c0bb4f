/*
 * Describes one row of the tab_local_pri_album SQLite table. TABLE names the table, SQL creates
 * it, Columns holds its column names, and getContentValues turns the fields into the values map
 * the database layer writes. The id field maps to _id, which getContentValues never writes.
 */
package com.cm.photocomb.model;

import android.content.ContentValues;

import com.cm.photocomb.database.ContentCreator;

public class LocaIPriAlbumModel implements ContentCreator {

    private int id;
    private String img_path;
    private String pri_thum_path;
    private String pri_file_path;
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

    public String getPri_thum_path() {
        return pri_thum_path;
    }

    public void setPri_thum_path(String pri_thum_path) {
        this.pri_thum_path = pri_thum_path;
    }

    public String getPri_file_path() {
        return pri_file_path;
    }

    public void setPri_file_path(String pri_file_path) {
        this.pri_file_path = pri_file_path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * These keys must equal the column names spelled out in SQL; renaming one without the other
     * makes writes fail on an unknown column.
     */
    public static final class Columns {
        public static final String _ID = "_id";
        public static final String IMG_PATH = "img_path";
        public static final String PRI_THUM_PATH = "pri_thum_path";
        public static final String PRI_FILE_PATH = "pri_file_path";
        public static final String TIME = "time";
    }

    public static final String TABLE = "tab_local_pri_album";
    /**
     * Because of "if not exists", editing this string changes nothing on a device where the table
     * already exists.
     */
    public static final String SQL = "create table if not exists " + TABLE + "\n" +
            "(\n" +
            "   _id                  INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "   img_path         varchar(16),\n" +
            "   pri_thum_path         varchar(32),\n" +
            "   pri_file_path         varchar(32),\n" +
            "   time              long\n" +
            " );";

    /**
     * _id is left out, so an insert gets the next AUTOINCREMENT value. time is put as a long, and
     * unset path strings are stored as SQL NULL.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.IMG_PATH, img_path);
        contentValues.put(Columns.PRI_THUM_PATH, pri_thum_path);
        contentValues.put(Columns.PRI_FILE_PATH, pri_file_path);
        contentValues.put(Columns.TIME, time);
        return contentValues;
    }
}
