/*
 * Plain mutable holder for a mobile number, a password, a platform name and key, two int option
 * values and a boolean flag; it has no logic or validation.
 */
package com.cm.photocomb.model;

public class LoginModel {
	private String mobile;
	private String passWord;
	/**
	 * Both option values are ints rather than booleans, and they stay 0 until set.
	 */
	private int isAutoLogion;
	private int isRemberName;
	private boolean isPhone;
	private String platform;
	private String platformKey;
	
	/**
	 * The boolean uses the is/set accessor pair isPhone and setPhone.
	 */
	public boolean isPhone() {
		return isPhone;
	}
	public void setPhone(boolean isPhone) {
		this.isPhone = isPhone;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getPlatformKey() {
		return platformKey;
	}
	public void setPlatformKey(String platformKey) {
		this.platformKey = platformKey;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassWord() {
		return passWord;
	}
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	public int getIsAutoLogion() {
		return isAutoLogion;
	}
	public void setIsAutoLogion(int isAutoLogion) {
		this.isAutoLogion = isAutoLogion;
	}
	public int getIsRemberName() {
		return isRemberName;
	}
	public void setIsRemberName(int isRemberName) {
		this.isRemberName = isRemberName;
	}
	
	
}
