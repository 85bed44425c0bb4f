package com.cm.photocomb.model;

import android.content.ContentValues;

import com.cm.photocomb.database.ContentCreator;

/**
 * Row of tab_album_img: one photo (keyed by img_path) in a user album or "收藏".
 */
public class AlbumAndImgModel implements ContentCreator {
	private int id;
	private String album_id;
	private String album_name;
	private String img_id;
	private String img_path;
	private long time;

	/**
	 * status is written as 0 (shown): the album queries skip rows whose status is 1, and a row
	 * saved with a null status would match neither.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		// Unlike ItemIconModel and LocalAlbumModel, _id is written here, so an id that was never
		// set goes out as 0.
		contentValues.put("_id", id);
		contentValues.put("album_id", album_id);
		contentValues.put("album_name", album_name);
		contentValues.put("img_id", img_id);
		contentValues.put("img_path", img_path);
		contentValues.put("time", time);
		contentValues.put("status", 0);
		return contentValues;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}

	public void setImg_id(String img_id) {
		this.img_id = img_id;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
