/*
 * Contract for objects that supply their own ContentValues row data.
 */
package com.cm.photocomb.database;

import android.content.ContentValues;

public interface ContentCreator {
	public abstract ContentValues getContentValues();
}
