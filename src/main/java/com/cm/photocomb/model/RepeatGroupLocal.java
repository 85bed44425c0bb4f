package com.cm.photocomb.model;

import android.content.ContentValues;

import com.cm.photocomb.database.ContentCreator;

/**
 * Row of tab_repeat_group (one group of duplicate photos). _id is left to the autoincrement.
 */
public class RepeatGroupLocal implements ContentCreator {
	private int _id;
	private String name;

	@Override
	public ContentValues getContentValues() {
		// Only name is written, so set_id affects only the in-memory copy.
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", name);
		return contentValues;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
