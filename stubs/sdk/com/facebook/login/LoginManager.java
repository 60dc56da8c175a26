/*
 * Stand-in for the Facebook SDK class com.facebook.login.LoginManager. There is no Facebook
 * sign-in to be had here, so every sign-in asked of it answers cancelled: no token is granted and
 * AccessToken.getCurrentAccessToken() stays null. It exists because the Facebook SDK is not usable
 * here: its artifacts resolve only one by one, and its share and login classes need libraries that
 * are not served.
 */
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import java.util.Collection;

public class LoginManager {

	private static final String TAG = "LoginManager";
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		Log.d(TAG, "sign-in for " + permissions + " cancelled: no Facebook sign-in available");
	}
}
