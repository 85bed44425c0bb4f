/*
 * Read-only holder; UpdateVersionDialog shows getVersionCode in its message text.
 */
package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * Version part of Version.json.
 */
public class VersionModel implements Serializable {
	private boolean isUpdate;
	private int versionCode;
	private String updateUrl;

	/**
	 * Boolean getter named isUpdate, matching the field name.
	 */
	public boolean isUpdate() {
		return isUpdate;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
