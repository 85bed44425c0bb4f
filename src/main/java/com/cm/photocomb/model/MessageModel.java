/*
 * Read-only holder: no setter or constructor assigns any field here.
 */
package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * One system message (Notice.json) or daily recommendation (Recommend.json).
 */
public class MessageModel implements Serializable {
	private String title;
	private String content;
	private String url;
	private String imageUrl;
	/**
	 * Kept as text exactly as received; no date parsing happens here.
	 */
	private String createDate;

	public String getContent() {
		return content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
