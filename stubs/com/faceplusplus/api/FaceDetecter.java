package com.faceplusplus.api;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Face++ offline face detector (com.faceplusplus.api.FaceDetecter), a licensed
 * library that only works after init with a valid API key. No key exists here: init refuses every
 * key, so findFaces finds no face. Only the members the app calls.
 */
public class FaceDetecter {

	/**
	 * A detected face box, each side a fraction (0..1) of the bitmap's width or height.
	 */
	public static class Face {
		public float left;
		public float top;
		public float right;
		public float bottom;
	}

	/**
	 * Refuses the key: returns false and the detector stays uninitialised.
	 */
	public boolean init(Context context, String apiKey) {
		return false;
	}

	/**
	 * The detector is never initialised, so it finds no faces (an empty array).
	 */
	public Face[] findFaces(Bitmap bitmap) {
		return new Face[0];
	}
}
