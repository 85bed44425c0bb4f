package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * One icon image offered by getSortIcon.json.
 */
public class CreateNewIconModel implements Serializable {
	/**
	 * url is the only field kept from each icon entry, and it has no setter.
	 */
	private String url;

	public String getUrl() {
		return url;
	}
}
