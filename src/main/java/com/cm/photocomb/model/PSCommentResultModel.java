/*
 * Read-only holder; no setter assigns any field here.
 */
package com.cm.photocomb.model;

import java.io.Serializable;
import java.util.List;

/**
 * Counts of a photo-square post after a vote, and who voted.
 */
public class PSCommentResultModel implements Serializable {
	private int status;
	private int commentNum;
	private int upNum;
	private int downNum;
	private List<PSLinkpeoplesModel> linkPeoples;

	/**
	 * The linkPeoples part prints through the list's own toString, and so through each
	 * PSLinkpeoplesModel's toString; a null list prints as "null".
	 */
	@Override
	public String toString() {
		return "PSCommentResultModel [status=" + status + ", commentNum=" + commentNum
				+ ", upNum=" + upNum + ", downNum=" + downNum + ", linkPeoples=" + linkPeoples + "]";
	}

	public int getCommentNum() {
		return commentNum;
	}

	public int getDownNum() {
		return downNum;
	}

	public List<PSLinkpeoplesModel> getLinkPeoples() {
		return linkPeoples;
	}

	public int getStatus() {
		return status;
	}

	public int getUpNum() {
		return upNum;
	}
}
