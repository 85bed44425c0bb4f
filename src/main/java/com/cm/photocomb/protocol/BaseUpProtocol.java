/*
 * Serializable envelope that pairs version code, version type, timestamp and an extend model with
 * a payload of any type.
 */
package com.cm.photocomb.protocol;

import com.cm.photocomb.model.ExtendModel;

import java.io.Serializable;

public class BaseUpProtocol<T> implements Serializable {
	public int versionCode;
	public String versionType;
	public long timeStamp;
	public ExtendModel extend;
	public T data;

}
