package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * One published photo URL of a suggested friend.
 */
public class FirendInterestedPhotoUrlModel implements Serializable {
	/**
	 * imageUrl is the only field kept per photo, and it has no setter.
	 */
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}
}
