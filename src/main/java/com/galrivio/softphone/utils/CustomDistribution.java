package com.galrivio.softphone.utils;

/**
 * Settings of this build of the app.
 */
public class CustomDistribution {

	/**
	 * This build applies the first-run SIP settings silently instead of opening the quick
	 * settings screen.
	 */
	public static boolean showFirstSettingScreen() {
		return false;
	}
}
