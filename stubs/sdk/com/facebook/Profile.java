/*
 * Stand-in for the Facebook SDK class com.facebook.Profile, the signed-in user's profile. No one
 * is ever signed in through the stand-in (see AccessToken), so there is no current profile. It
 * exists because the Facebook SDK is not usable here: its artifacts resolve only one by one, and
 * its share and login classes need libraries that are not served.
 */
package com.facebook;

public final class Profile {

	public static Profile getCurrentProfile() {
		return null;
	}
}
