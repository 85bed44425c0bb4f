/*
 * getContentValues writes only name, remark and path, so id and isSystemAblum never reach the
 * table through this model.
 */
package com.cm.photocomb.model;

import android.content.ContentValues;

import com.cm.photocomb.database.ContentCreator;

/**
 * Row of tab_local_album (user-created album). _id is left to the table's autoincrement.
 */
public class LocalAlbumModel implements ContentCreator {
	private int id;
	private String name;
	private String path;
	private String remark;
	/**
	 * Has a setter but no getter here and is not written to the row; it lives only in the object.
	 */
	private boolean isSystemAblum;

	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", name);
		contentValues.put("remark", remark);
		contentValues.put("path", path);
		return contentValues;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Set from an existing row; it is not sent back on save, because the insert lets the table
	 * assign the id.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setIsSystemAblum(boolean isSystemAblum) {
		this.isSystemAblum = isSystemAblum;
	}
}
