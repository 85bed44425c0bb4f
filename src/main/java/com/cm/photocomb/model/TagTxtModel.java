/*
 * Holds a single tag text that no setter or constructor assigns here.
 */
package com.cm.photocomb.model;

import java.io.Serializable;

/**
 * One suggested text tag.
 */
public class TagTxtModel implements Serializable {
	private String content;

	public String getContent() {
		return content;
	}
}
