/*
 * Describes one locally known image as a row of tab_local_img. The fields hold its paths, its
 * name, device and album identifiers, integer processing flags and a group id. getContentValues
 * copies these into the map the database layer writes, under the names in Columns. The SQL string
 * creates the table once, and rows are keyed by img_path, not by _id.
 */
package com.cm.photocomb.model;

import android.content.ContentValues;

import com.cm.photocomb.database.ContentCreator;

public class LocaImgModel implements ContentCreator {
    private String system_id;//相册标识（新建相册，游客相册）
    private String photo_id;//设备（手机）图片标识
    /**
     * Maps to _id, which in this table is a plain INTEGER column rather than the row key, because
     * the primary key is img_path; getContentValues does not write it.
     */
    private int id;
    private String img_name;
    private String img_path;
    private String thum_path;
    /**
     * The is_* fields are stored as int columns; an unset one stays 0, both here and in the
     * written row.
     */
    private int is_repeat_deal;
    private int is_classify_deal;
    private int is_identify_deal;
    private int is_pri_album;
    private int is_ingore;
    private int repeat_group_id;
    /**
     * Written to a column declared long, which SQLite gives numeric affinity, so an integer value
     * is kept as a 64-bit INTEGER.
     */
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg_name() {
        return img_name;
    }

    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public int getIs_repeat_deal() {
        return is_repeat_deal;
    }

    public void setIs_repeat_deal(int is_repeat_deal) {
        this.is_repeat_deal = is_repeat_deal;
    }

    public int getIs_classify_deal() {
        return is_classify_deal;
    }

    public void setIs_classify_deal(int is_classify_deal) {
        this.is_classify_deal = is_classify_deal;
    }

    public int getIs_identify_deal() {
        return is_identify_deal;
    }

    public void setIs_identify_deal(int is_identify_deal) {
        this.is_identify_deal = is_identify_deal;
    }

    public int getRepeat_group_id() {
        return repeat_group_id;
    }

    public void setRepeat_group_id(int repeat_group_id) {
        this.repeat_group_id = repeat_group_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSystem_id() {
        return system_id;
    }

    public void setSystem_id(String system_id) {
        this.system_id = system_id;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public int getIs_pri_album() {
        return is_pri_album;
    }

    public void setIs_pri_album(int is_pri_album) {
        this.is_pri_album = is_pri_album;
    }

    public String getThum_path() {
        return thum_path;
    }

    public void setThum_path(String thum_path) {
        this.thum_path = thum_path;
    }

    public int getIs_ingore() {
        return is_ingore;
    }

    public void setIs_ingore(int is_ingore) {
        this.is_ingore = is_ingore;
    }

    /**
     * Every name here must match a column in SQL. IS_INGORE keeps that spelling, so queries have
     * to use it too.
     */
    public static final class Columns {
        public static final String SYSTEM_ID = "system_id";
        public static final String PHOTO_ID = "photo_id";
        public static final String _ID = "_id";
        public static final String IMG_NAME = "img_name";
        public static final String IMG_PATH = "img_path";
        public static final String THUM_PATH = "thum_path";
        public static final String IS_REPEAT_DEAL = "is_repeat_deal";
        public static final String IS_CLASSIFY_DEAL = "is_classify_deal";
        public static final String IS_IDENTIFY_DEAL = "is_identify_deal";
        public static final String IS_PRI_ALBUM = "is_pri_album";
        public static final String REPEAT_GROUP_ID = "repeat_group_id";
        public static final String TIME = "time";
        public static final String IS_INGORE = "is_ingore";//是否被忽略
    }

    public static final String TABLE = "tab_local_img";
    /**
     * PRIMARY KEY(img_path) makes the image path the unique key, so a second insert with the same
     * path conflicts with the first row. Because of "if not exists", edits here do not reach
     * tables that already exist.
     */
    public static final String SQL = "create table if not exists " + TABLE + "\n" +
            "(\n" +
            "   _id                  INTEGER,\n" +
            "   system_id    varchar(16),\n" +
            "   photo_id              varchar(32),\n" +
            "   img_name         varchar(16),\n" +
            "   img_path         varchar(16),\n" +
            "   is_repeat_deal           int,\n" +
            "   is_ingore           int,\n" +
            "   is_classify_deal         int,\n" +
            "   is_identify_deal         int,\n" +
            " is_pri_album  int,\n" +
            "   thum_path         varchar(32),\n" +
            "   repeat_group_id              int,\n" +
            "   time              long,\n" +
            "   PRIMARY KEY(img_path)\n" +
            ");";

    /**
     * Writes every column except _id on each call. A model built with only img_path set still
     * sends zeros for the flags, repeat_group_id and time, and nulls for the other strings, and an
     * update built from it overwrites those columns too. For example, a new LocaImgModel with
     * setImg_path(p) yields img_path p, is_pri_album 0, is_ingore 0 and time 0.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.SYSTEM_ID, system_id);
        contentValues.put(Columns.PHOTO_ID, photo_id);
        contentValues.put(Columns.IMG_NAME, img_name);
        contentValues.put(Columns.IMG_PATH, img_path);
        contentValues.put(Columns.IS_REPEAT_DEAL, is_repeat_deal);
        contentValues.put(Columns.IS_CLASSIFY_DEAL, is_classify_deal);
        contentValues.put(Columns.IS_IDENTIFY_DEAL, is_identify_deal);
        contentValues.put(Columns.REPEAT_GROUP_ID, repeat_group_id);
        contentValues.put(Columns.TIME, time);
        contentValues.put(Columns.IS_PRI_ALBUM, is_pri_album);
        contentValues.put(Columns.THUM_PATH, thum_path);
        contentValues.put(Columns.IS_INGORE, is_ingore);
        return contentValues;
    }

}
