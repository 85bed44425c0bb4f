package com.cm.photocomb.Entity;

import java.io.Serializable;

/**
 * One photo of a user's published posts: full and thumbnail URL.
 */
public class InternetPhotoUrlEntity implements Serializable {
	/**
	 * Serializable, so lists of it can be put in Intent extras.
	 */
	private String url;
	private String thumbnailUrl;

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getUrl() {
		return url;
	}
}
