package com.facepp.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Face++ cloud API client's request parameters (com.facepp.http.PostParameters):
 * holds the named values of one request. Only the members the app calls.
 */
public class PostParameters {
	private final Map<String, String> params = new HashMap<String, String>();

	public PostParameters setFaceId1(String faceId1) {
		params.put("face_id1", faceId1);
		return this;
	}

	public PostParameters setFaceId2(String faceId2) {
		params.put("face_id2", faceId2);
		return this;
	}
}
