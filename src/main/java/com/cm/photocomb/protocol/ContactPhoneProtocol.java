/*
 * Immutable once constructed: the constructor sets both fields, and there are no setters or
 * getters.
 */
package com.cm.photocomb.protocol;

import java.io.Serializable;

/**
 * One phone-book entry sent to friend/search.json.
 */
public class ContactPhoneProtocol implements Serializable {
	private String mobile;
	private String userName;

	public ContactPhoneProtocol(String mobile, String userName) {
		this.mobile = mobile;
		this.userName = userName;
	}
}
