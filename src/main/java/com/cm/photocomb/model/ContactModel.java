/*
 * Plain holder for one phone-book contact; every field has a getter and a setter and nothing is
 * derived. headImg holds a decoded Bitmap in memory, while headImgUrl is a separate remote image
 * reference, and nothing here keeps the two in step.
 */
package com.cm.photocomb.model;

import android.graphics.Bitmap;

/**
 * Phone-book contact (AlbumHelper.getContact), sorted by sortLetters; status, oppoUserCode and
 * headImgUrl are filled from the friend search of the same mobile.
 */
public class ContactModel {
	/**
	 * Numeric contact row id, kept as an int.
	 */
	private int raw_id;
	private String userName;
	private String mobile;
	private String sortLetters;
	/**
	 * Bitmap held directly by the model, so a list of contacts keeps every loaded picture in
	 * memory.
	 */
	private Bitmap headImg;
	private String headImgUrl;
	private int status;
	private String oppoUserCode;

	public Bitmap getHeadImg() {
		return headImg;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getMobile() {
		return mobile;
	}

	public String getOppoUserCode() {
		return oppoUserCode;
	}

	public int getRaw_id() {
		return raw_id;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public int getStatus() {
		return status;
	}

	public String getUserName() {
		return userName;
	}

	public void setHeadImg(Bitmap headImg) {
		this.headImg = headImg;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setOppoUserCode(String oppoUserCode) {
		this.oppoUserCode = oppoUserCode;
	}

	public void setRaw_id(int raw_id) {
		this.raw_id = raw_id;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
