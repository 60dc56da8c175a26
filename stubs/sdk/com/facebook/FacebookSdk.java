/*
 * Stand-in for the Facebook SDK class com.facebook.FacebookSdk. The stand-in talks to no Facebook
 * server, so there is nothing to set up at start. It exists because the Facebook SDK is not usable
 * here: its artifacts resolve only one by one, and its share and login classes need libraries that
 * are not served.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	public static void sdkInitialize(Context applicationContext) {
	}
}
