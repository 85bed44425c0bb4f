package com.cm.photocomb.model;

import java.io.Serializable;
import java.util.List;

/**
 * Province or city node of the Area.json list; a province holds its cities in children.
 */
public class CityModel implements Serializable {
	private String name;
	private String areaCode;
	/**
	 * children is public and is filled only on province nodes. Code walking the tree must allow a
	 * null or empty list on cities.
	 */
	public List<CityModel> children;

	public String getName() {
		return name;
	}

	public String getAreaCode() {
		return areaCode;
	}
}
