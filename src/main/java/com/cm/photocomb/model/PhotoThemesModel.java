/*
 * Read-only theme holder; no setter or constructor assigns any field here.
 */
package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * One Xmas theme.
 */
public class PhotoThemesModel implements Serializable {
	private String themeId;
	private String themeName;
	private String description;
	private String thumbnailUrl;
	private int status;

	public String getDescription() {
		return description;
	}

	public int getStatus() {
		return status;
	}

	public String getThemeId() {
		return themeId;
	}

	public String getThemeName() {
		return themeName;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
