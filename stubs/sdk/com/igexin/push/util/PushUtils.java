/*
 * Stand-in for the Getui push SDK class com.igexin.push.util.PushUtils. Holds whether push is
 * suspended: it is until PushManager.initialize runs, and again after the connection task reports
 * an interrupt; while it is, InterruptListener drops incoming responses. It exists because the
 * Getui SDK is not served by any repository reachable here.
 */
package com.igexin.push.util;

public class PushUtils {

	private static volatile boolean suspended = true;

	public static boolean isSuspended() {
		return suspended;
	}

	public static void setSuspended(boolean value) {
		suspended = value;
	}
}
