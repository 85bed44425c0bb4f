package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * Message part of a push (PushResultModel.message); type picks how MainActivity shows it.
 */
public class PushMessageModel implements Serializable {
	/**
	 * MainActivity reads type to choose the display. Its values are not defined here.
	 */
	private int type;
	private String title;
	private String content;
	private String url;

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
