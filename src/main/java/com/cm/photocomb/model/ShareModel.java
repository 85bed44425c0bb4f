/*
 * Holder for share parameters; each getter returns whatever was set, and any unset field stays
 * null.
 */
package com.cm.photocomb.model;

/**
 * Parameters handed to ShareSDK's one-key share (ShareSdkUtils.share).
 */
public class ShareModel {
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	/**
	 * Also has no setter here, so getImagePath returns null unless the field is assigned outside
	 * these setters.
	 */
	private String imagePath;
	private String url;
	/**
	 * Has a getter but no setter here, so it stays null unless assigned by some other means.
	 */
	private String comment;
	private String siteUrl;

	public String getComment() {
		return comment;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
