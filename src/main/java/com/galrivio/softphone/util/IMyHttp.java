package com.galrivio.softphone.util;

/**
 * Listener of a MyHttp request. MyHttp calls exactly one of these methods per request, on the
 * thread of the Handler given to MyHttp.
 */
public interface IMyHttp {

	/**
	 * The server answered with isSuccess true.
	 */
	void requestSuccess(RequestResult result);

	/**
	 * The server answered with isSuccess false (errorCode from the server), or the request did
	 * not get a usable answer (errorCode 501 or 502, set by MyHttp).
	 */
	void requestFailed(RequestResult result);

	/**
	 * An unexpected exception inside MyHttp while handling the answer.
	 */
	void requestException(Exception exception);
}
