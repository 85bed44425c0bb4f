/*
 * Serializable wrapper that holds one PublishPhotoModel payload, which is read and replaced only
 * through its getter and setter.
 */
package com.cm.photocomb.protocol;

import com.cm.photocomb.model.PublishPhotoModel;

import java.io.Serializable;

public class DataProtocol implements Serializable{
	private PublishPhotoModel data;

	
	public PublishPhotoModel getData() {
		return data;
	}

	public void setData(PublishPhotoModel data) {
		this.data = data;
	}
	
}
