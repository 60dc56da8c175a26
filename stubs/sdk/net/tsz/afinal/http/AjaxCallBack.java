/*
 * Stand-in for the afinal class net.tsz.afinal.http.AjaxCallBack, the callback of a FinalHttp
 * request; its methods are called on the main thread. It exists because afinal is not served by
 * any repository reachable here.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/**
	 * Progress of the transfer, at most once a second and once at the end: count is the whole
	 * length (-1 when the server does not tell it), current the bytes the target holds so far.
	 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/**
	 * errorNo is the HTTP status when the server refused the request, else 0.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
