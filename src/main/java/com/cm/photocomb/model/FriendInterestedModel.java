/*
 * Read-mostly holder for a suggested friend: only the getters are defined, and status is the one
 * field with a setter, so it is the only value callers can change after the object is built.
 */
package com.cm.photocomb.model;

import java.io.Serializable;
import java.util.List;

/**
 * One suggested friend of friend/interested.json with some of the photos they published.
 */
public class FriendInterestedModel implements Serializable {
	private String userCode;
	private String nikeName;
	private String mobile;
	private String headImg;
	private int status;
	/**
	 * May be null or empty when no photos came with the entry; nothing here guards against that.
	 */
	private List<FirendInterestedPhotoUrlModel> photoList;

	public String getHeadImg() {
		return headImg;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNikeName() {
		return nikeName;
	}

	public List<FirendInterestedPhotoUrlModel> getPhotoList() {
		return photoList;
	}

	public int getStatus() {
		return status;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
