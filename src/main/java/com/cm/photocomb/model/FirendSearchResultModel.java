package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * One row of friend list / friend search: status 0 unregistered, 1 I follow, 2 follows me, 3 mutual, 4 none.
 */
public class FirendSearchResultModel implements Serializable {
	private String userName;
	private String mobile;
	private String headImg;
	private String oppoUserCode;
	private int status;

	public String getHeadImg() {
		return headImg;
	}

	public String getMobile() {
		return mobile;
	}

	public String getOppoUserCode() {
		return oppoUserCode;
	}

	public int getStatus() {
		return status;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * status is the only settable field, so a follow or unfollow can update this row in place
	 * using the codes above.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
