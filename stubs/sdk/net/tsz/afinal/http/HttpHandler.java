/*
 * Stand-in for the afinal class net.tsz.afinal.http.HttpHandler, the handle of a running FinalHttp
 * request; stop() ends it, and the callback then gets onFailure. It exists because afinal is not
 * served by any repository reachable here.
 */
package net.tsz.afinal.http;

public class HttpHandler<T> {

	private volatile boolean stop;

	public void stop() {
		stop = true;
	}

	public boolean isStop() {
		return stop;
	}
}
