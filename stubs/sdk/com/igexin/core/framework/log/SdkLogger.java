/*
 * Stand-in for the Getui push SDK class com.igexin.core.framework.log.SdkLogger, the SDK's internal
 * log. Writes each line to the Android log. It exists because the Getui SDK is not served by any
 * repository reachable here.
 */
package com.igexin.core.framework.log;

import android.util.Log;

public class SdkLogger {

	private static final String TAG = "GTSdk";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
