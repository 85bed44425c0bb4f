package com.facepp.http;

import com.facepp.error.FaceppParseException;

import org.json.JSONObject;

/**
 * Stand-in for the Face++ cloud API client (com.facepp.http.HttpRequests), an online service that
 * needs an API key and secret. There is no such service or key here, so every request fails with
 * FaceppParseException. Only the members the app calls.
 */
public class HttpRequests {

	public JSONObject recognitionCompare(PostParameters params) throws FaceppParseException {
		throw new FaceppParseException("no service: recognition/compare");
	}
}
