package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * Result of the scan-face web page.
 */
public class ScanResultModel implements Serializable {
	/**
	 * Both fields are read-only here, with no setters or constructor.
	 */
	private String resultUrl;
	private String shareUrl;

	public String getResultUrl() {
		return resultUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}
}
