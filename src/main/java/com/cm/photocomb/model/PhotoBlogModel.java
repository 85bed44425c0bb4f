/*
 * Read-mostly holder for one post: the author, text, photos and linked people have getters only.
 * commentFlag, commentNum, upNum and downNum are the only fields with setters.
 * PSCommentResultModel carries the same three counts, so its values can be copied straight into
 * these setters.
 */
package com.cm.photocomb.model;

import java.io.Serializable;
import java.util.List;

/**
 * One photo-square post; commentFlag is the viewer's vote (1 up, 2 down, other none).
 */
public class PhotoBlogModel implements Serializable {
	private String photoBlogCode;
	private String userCode;
	private String headImg;
	private String nikeName;
	private String description;
	private String publishDate;
	private int upNum;
	private int downNum;
	private int commentNum;
	/**
	 * Values other than 1 and 2 are all treated as no vote, including the default 0.
	 */
	private int commentFlag;
	private List<PhotoListModel> photoList;
	private List<PSLinkpeoplesModel> linkPeoples;

	public int getCommentFlag() {
		return commentFlag;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public String getDescription() {
		return description;
	}

	public int getDownNum() {
		return downNum;
	}

	public String getHeadImg() {
		return headImg;
	}

	public List<PSLinkpeoplesModel> getLinkPeoples() {
		return linkPeoples;
	}

	public String getNikeName() {
		return nikeName;
	}

	public String getPhotoBlogCode() {
		return photoBlogCode;
	}

	public List<PhotoListModel> getPhotoList() {
		return photoList;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public int getUpNum() {
		return upNum;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setCommentFlag(int commentFlag) {
		this.commentFlag = commentFlag;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setDownNum(int downNum) {
		this.downNum = downNum;
	}

	public void setUpNum(int upNum) {
		this.upNum = upNum;
	}
}
