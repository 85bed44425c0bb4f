package com.baidu.location;

import android.location.Address;
import android.location.Location;

/**
 * Stand-in for Baidu's location SDK fix (location device): the position of one of Android's last
 * known locations, with the address Android's Geocoder gives for it (null fields without one).
 */
public class BDLocation {

	public static final int TypeServerError = 2;
	/** A fix taken from Android's last known location. */
	static final int TypeLastKnown = 1;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String city;

	BDLocation(Location location, Address address) {
		this.locType = TypeLastKnown;
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.city = address != null ? address.getLocality() : null;
		if (address == null) {
			this.addrStr = null;
		} else if (address.getMaxAddressLineIndex() >= 0) {
			this.addrStr = address.getAddressLine(0);
		} else {
			this.addrStr = (city != null ? city : "") + (address.getThoroughfare() != null ? address.getThoroughfare() : "");
		}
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
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
