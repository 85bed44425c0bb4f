/*
 * Write-only request holder: six setters and no getters, so the values leave only through
 * serialization or reflection.
 */
package com.cm.photocomb.protocol;

import java.io.Serializable;

/**
 * Request data of friend/update.json; actionType 0 follows, 1 unfollows.
 */
public class FriendUpdateProtocol implements Serializable {
	/**
	 * Also defaults to 0 if not set; no values for it are defined here.
	 */
	private int type;
	private String userCode;
	private String oppoUserCode;
	private String mobile;
	private String userName;
	/**
	 * Left at 0 (follow) unless setActionType is called, because int fields default to 0.
	 */
	private int actionType;

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setOppoUserCode(String oppoUserCode) {
		this.oppoUserCode = oppoUserCode;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
