/*
 * Write-only request holder: it has setters and no getters, so its fields are read only through
 * serialization or reflection.
 */
package com.cm.photocomb.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request data for publishing a post to the photo square.
 */
public class PublishPhotoModel implements Serializable {
	private String userCode;
	private String description;
	/**
	 * The same PhotoListModel type that PhotoBlogModel returns for posts it reads.
	 */
	private List<PhotoListModel> photoList;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPhotoList(List<PhotoListModel> photoList) {
		this.photoList = photoList;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
