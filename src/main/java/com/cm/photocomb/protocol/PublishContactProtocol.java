/*
 * Write-only request holder: setters only, with no getters.
 */
package com.cm.photocomb.protocol;

import java.io.Serializable;
import java.util.List;

/**
 * Request data of friend/list.json and friend/search.json.
 */
public class PublishContactProtocol implements Serializable {
	private int type;
	private String userCode;
	/**
	 * Items are ContactPhoneProtocol entries, each fixed at construction; a null list is stored as
	 * given.
	 */
	private List<ContactPhoneProtocol> contactProtocolList;

	public void setContactProtocolList(List<ContactPhoneProtocol> contactProtocolList) {
		this.contactProtocolList = contactProtocolList;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
