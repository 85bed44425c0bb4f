/*
 * Holder for the signed-in user. Only headImg, nickName, userCode and userType have setters.
 * token, mobile, gender and the province and city names are exposed through getters alone.
 */
package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * Signed-in user (the "userInfo" object of the login answers), kept under the pref "user_alldata".
 * userType: 0 phone, 1 QQ, 2 WeChat, 3 Weibo.
 */
public class UserInfoModel implements Serializable {
	private String userCode;
	/**
	 * Getter only; nothing here can change it after the object is filled.
	 */
	private String token;
	private String mobile;
	private String nickName;
	private String headImg;
	/**
	 * Kept as an int; no values are defined for it here.
	 */
	private int gender;
	private String provinceName;
	private String cityName;
	private int userType;

	public String getCityName() {
		return cityName;
	}

	public int getGender() {
		return gender;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getToken() {
		return token;
	}

	public String getUserCode() {
		return userCode;
	}

	public int getUserType() {
		return userType;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
