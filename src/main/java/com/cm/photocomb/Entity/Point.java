/*
 * An immutable latitude/longitude pair: both values are set once in the constructor and only read
 * afterwards.
 */
package com.cm.photocomb.Entity;

/**
 * Latitude/longitude pair.
 */
public class Point {
	private double lat;
	private double lng;

	public Point(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
