package com.cm.photocomb.model;

import android.content.ContentValues;

import com.cm.photocomb.database.ContentCreator;

import java.io.Serializable;

/**
 * Home-screen classification icon, a row of tab_local_item.
 * imgIcon is a drawable name, or an icon URL when isDelete is 2 (user-created icon).
 * end and toActivity only live in memory.
 */
public class ItemIconModel implements Serializable, ContentCreator {
	private int id;
	private String name;
	private String imgIcon;
	/**
	 * num is kept and written as a String, not a number.
	 */
	private String num;
	private int status;
	private int isDelete;
	/**
	 * end and toActivity are never written by getContentValues, so they are lost when icons are
	 * read back. toActivity has no getter here.
	 */
	private boolean end;
	private int toActivity;

	/**
	 * _id is not written, so a saved icon gets a new autoincrement id; existing rows are changed
	 * through the Database update methods.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		// imgIcon is written as it is, so drawable names and icon URLs (isDelete 2) share one
		// column.
		contentValues.put("imgIcon", imgIcon);
		contentValues.put("name", name);
		contentValues.put("num", num);
		// status and isDelete are written as 0 when never set.
		contentValues.put("status", status);
		contentValues.put("isDelete", isDelete);
		return contentValues;
	}

	public int getId() {
		return id;
	}

	public String getImgIcon() {
		return imgIcon;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public int getStatus() {
		return status;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgIcon(String imgIcon) {
		this.imgIcon = imgIcon;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setToActivity(int toActivity) {
		this.toActivity = toActivity;
	}
}
