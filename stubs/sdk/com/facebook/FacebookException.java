/*
 * Stand-in for the Facebook SDK class com.facebook.FacebookException, the error passed to
 * FacebookCallback.onError. It exists because the Facebook SDK is not usable here: its artifacts
 * resolve only one by one, and its share and login classes need libraries that are not served.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
