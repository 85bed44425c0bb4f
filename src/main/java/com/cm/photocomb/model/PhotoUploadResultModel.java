package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * Result of uploading a Xmas composition ("resustUrl" is the key as sent).
 */
public class PhotoUploadResultModel implements Serializable {
	private String resultId;
	/**
	 * The misspelled name matches the answer's key. Renaming the field would stop it matching that
	 * key.
	 */
	private String resustUrl;
	private String shareTitle;
	private String shareContent;

	public String getResultId() {
		return resultId;
	}

	public String getResustUrl() {
		return resustUrl;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getShareTitle() {
		return shareTitle;
	}
}
