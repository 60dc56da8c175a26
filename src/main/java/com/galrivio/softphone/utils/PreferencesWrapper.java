package com.galrivio.softphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes the SIP preferences, in the same store that PreferencesProviderWrapper reads. Codec
 * priorities are kept per codec and band; SipService reads them when it starts the stack.
 */
public class PreferencesWrapper {

	/**
	 * The codecs the stack offers, and the priority each has while none was set: G.729 first, then
	 * G.711, iLBC off.
	 */
	public static final String[] CODECS = { "G729/8000/1", "PCMU/8000/1", "PCMA/8000/1", "iLBC/8000/1" };
	private static final String[] DEFAULT_PRIORITIES = { "60", "50", "50", "0" };

	private final SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * band is "nb" (narrow band networks) or "wb" (wide band); priority "0" disables the codec.
	 */
	public void setCodecPriority(String codecName, String band, String priority) {
		prefs.edit().putString(codecKey(codecName, band), priority).commit();
	}

	public int getCodecPriority(String codecName, String band) {
		String defaultValue = "0";
		for (int i = 0; i < CODECS.length; i++) {
			if (CODECS[i].equals(codecName)) {
				defaultValue = DEFAULT_PRIORITIES[i];
			}
		}
		try {
			return Integer.parseInt(prefs.getString(codecKey(codecName, band), defaultValue));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Marks whether the user quit the app from the keypad.
	 */
	public void setQuit(boolean quit) {
		prefs.edit().putBoolean("has_been_quit", quit).commit();
	}

	private static String codecKey(String codecName, String band) {
		return "codec_" + codecName.toLowerCase() + "_" + band;
	}
}
