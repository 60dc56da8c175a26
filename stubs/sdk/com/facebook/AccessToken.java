/*
 * Stand-in for the Facebook SDK class com.facebook.AccessToken, the signed-in user's token.
 * Sign-in through the stand-in LoginManager always answers cancelled, so there is never a current
 * token. It exists because the Facebook SDK is not usable here: its artifacts resolve only one by
 * one, and its share and login classes need libraries that are not served.
 */
package com.facebook;

import java.util.Set;

public final class AccessToken {

	private final Set<String> permissions;

	private AccessToken(Set<String> permissions) {
		this.permissions = permissions;
	}

	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
