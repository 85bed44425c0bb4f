/*
 * Carries one video's metadata, all fixed at construction. Only the creation time, the formatted
 * day and the file path have getters, so the other fields are stored but cannot be read from
 * outside. Being Serializable, it can be put into an Intent or a Bundle.
 */
package com.cm.photocomb.bean;

import java.io.Serializable;

/**
 * One local video from MediaStore (VideoProvider); formatTime is the day it is grouped under.
 */
public class VideoBean implements Serializable {
	private int id;
	private String videoName;
	private String albumName;
	private String artistName;
	private String displayName;
	private String mimeType;
	private String path;
	private long size;
	private long duration;
	private long createTime;
	private String formatTime;

	public VideoBean(int id, String videoName, String albumName, String artistName,
			String displayName, String mimeType, String path, long size, long duration,
			long createTime, String formatTime) {
		this.id = id;
		this.videoName = videoName;
		this.albumName = albumName;
		this.artistName = artistName;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.path = path;
		this.size = size;
		this.duration = duration;
		this.createTime = createTime;
		this.formatTime = formatTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getFormatTime() {
		return formatTime;
	}

	public String getPath() {
		return path;
	}
}
