package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK options (location device). The stand-in only reads Android's
 * last known location, once per start(): address type, GPS, coordinate type and scan span have
 * nothing to act on and are not kept.
 */
public class LocationClientOption {

	public void setAddrType(String addrType) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
