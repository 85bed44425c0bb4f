package com.facepp.error;

/**
 * Stand-in for the Face++ cloud API client's error (com.facepp.error.FaceppParseException): thrown
 * when a request gets no usable answer. Only the members the app uses.
 */
public class FaceppParseException extends Exception {
	public FaceppParseException(String message) {
		super(message);
	}
}
