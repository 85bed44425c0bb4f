package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * Launch-screen image from LoadingImage.json, kept under the pref "load_img".
 * endTime is "yyyy-MM-dd HH:mm:ss"; the image is shown until then.
 */
public class LoadImgModel implements Serializable {
	private String imageUrl;
	private String fileName;
	/**
	 * endTime must keep the "yyyy-MM-dd HH:mm:ss" form to act as the display cut-off.
	 */
	private String endTime;
	private boolean isUpdate;

	public String getEndTime() {
		return endTime;
	}

	public String getFileName() {
		return fileName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean getIsUpdate() {
		return isUpdate;
	}

	/**
	 * fileName is the only field with a setter, so it can be changed after parsing.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
