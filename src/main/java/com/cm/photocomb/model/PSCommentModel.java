/*
 * Read-only holder for one comment; no setter or constructor assigns any of its four fields.
 */
package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * One comment on a photo-square post.
 */
public class PSCommentModel implements Serializable {
	private String headImg;
	private String nikeName;
	private String publishDate;
	private String comment;

	public String getComment() {
		return comment;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getNikeName() {
		return nikeName;
	}

	public String getPublishDate() {
		return publishDate;
	}
}
