package com.galrivio.softphone.util;

/**
 * What MyHttp hands to IMyHttp: the request's TAG and the answer of the server.
 */
public class RequestResult {
	/**
	 * TAG of the MyHttpRequestParams that was sent.
	 */
	public int TAG;
	/**
	 * With isToUpper the envelope's Data (object keys upper-cased, a scalar as plain text),
	 * otherwise the whole response body.
	 */
	public String data = "";
	/**
	 * The envelope's message; never null.
	 */
	public String message = "";
	/**
	 * The envelope's errorCode, or 501/502 for errors found by MyHttp.
	 */
	public int errorCode;
	/**
	 * HTTP status of the answer, or the errorCode (501/502) when MyHttp had no usable answer.
	 */
	public int code;
	/**
	 * The envelope's isAuthentication: the login step checked the credentials and the session is
	 * now logged in.
	 */
	public boolean isAuthentication;
}
