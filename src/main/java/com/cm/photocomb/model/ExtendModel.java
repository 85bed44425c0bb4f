/*
 * Serializable holder of public fields for a user code, coordinates, an address, a token and a
 * device id.
 */
package com.cm.photocomb.model;

import java.io.Serializable;

public class ExtendModel implements Serializable {
	public String userCode;
	public double lon;
	public double lat;
	public String address;
	public String token;
	public String deviceId;
}
