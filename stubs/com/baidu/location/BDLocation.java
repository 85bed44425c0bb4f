package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for Baidu's location SDK fix (location device): the position of one of Android's last
 * known locations. The stand-in has no address service, so the address fields are null.
 */
public class BDLocation {

	public static final int TypeServerError = 2;
	/** A fix taken from Android's last known location. */
	static final int TypeLastKnown = 1;

	private final int locType;
	private final double latitude;
	private final double longitude;

	BDLocation(Location location) {
		this.locType = TypeLastKnown;
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return null;
	}

	public String getCity() {
		return null;
	}
}
