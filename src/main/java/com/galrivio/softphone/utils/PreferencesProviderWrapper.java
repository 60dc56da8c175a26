package com.galrivio.softphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the SIP preferences (call screen flags, audio source, first-run flag, codec
 * priorities). It uses the same store as PreferencesWrapper, so a value written through one is
 * read back through the other.
 */
public class PreferencesProviderWrapper {

	private final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * False when the key was never set.
	 */
	public boolean getPreferenceBooleanValue(String key) {
		return prefs.getBoolean(key, false);
	}

	public boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getPreferenceStringValue(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void setPreferenceStringValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
