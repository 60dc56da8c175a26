/*
 * Stand-in for the Facebook SDK interface com.facebook.CallbackManager: the activity passes its
 * onActivityResult here, and the manager hands the result to the callback registered for that
 * request code (see internal.CallbackManagerImpl). It exists because the Facebook SDK is not
 * usable here: its artifacts resolve only one by one, and its share and login classes need
 * libraries that are not served.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManagerImpl();
		}
	}
}
