/*
 * Album holder whose name, count and image list are public fields and also have accessors, so
 * callers may use either form.
 */
package com.cm.photocomb.model;

import eldetor.model.XPhoto;

import java.util.List;

/**
 * One photo album (bucket): a MediaStore bucket or an app album from tab_local_album.
 */
public class ImageBucketModel {
	private String bucketId;
	public String bucketName;
	/**
	 * Stored on its own rather than computed from imageList, so whoever fills the bucket must keep
	 * the two consistent.
	 */
	public int count;
	public List<XPhoto> imageList;
	private boolean isAppAlbum;

	public boolean isAppAlbum() {
		return isAppAlbum;
	}

	public String getBucketId() {
		return bucketId;
	}

	public String getBucketName() {
		return bucketName;
	}

	public int getCount() {
		return count;
	}

	public List<XPhoto> getImageList() {
		return imageList;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setImageList(List<XPhoto> imageList) {
		this.imageList = imageList;
	}

	public void setIsAppAlbum(boolean isAppAlbum) {
		this.isAppAlbum = isAppAlbum;
	}
}
