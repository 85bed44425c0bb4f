package com.cm.photocomb.view;

import java.io.Serializable;
import java.util.HashMap;

import eldetor.model.XPhoto;

/**
 * Carries a map of selected photos through a Bundle.
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Writing the Bundle needs every XPhoto in the map to be Serializable.
	 */
	private HashMap<String, XPhoto> map;

	public HashMap<String, XPhoto> getMap() {
		return map;
	}

	public void setMap(HashMap<String, XPhoto> map) {
		this.map = map;
	}
}
