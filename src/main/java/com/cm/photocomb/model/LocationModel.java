package com.cm.photocomb.model;

/**
 * Last location fix (WorkApp.localtionModel), sent in the "extend" part of every request.
 * Address is public because the address tag screen reads it directly.
 */
public class LocationModel {
	/**
	 * latitude and longitude default to 0.0, so any request sent before the first fix carries 0,
	 * 0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Address is public and also has accessors. Direct writes and setAddress change the same
	 * field.
	 */
	public String Address;
	private String cityName;
	private String deviceId;

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		this.Address = address;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
