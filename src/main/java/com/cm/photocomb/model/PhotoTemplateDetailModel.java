package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * Detail of one Xmas photo template.
 */
public class PhotoTemplateDetailModel implements Serializable {
	private String sourceUrl;
	/**
	 * maxPhoto stays 0 when it is never set.
	 */
	private int maxPhoto;

	public int getMaxPhoto() {
		return maxPhoto;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}
}
