package com.galrivio.softphone.utils;

import android.os.Build;

public class Compatibility {

	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	/**
	 * Default SIP settings written on the first start: G.729 before G.711 (PCMU, PCMA), iLBC off,
	 * in both bands.
	 */
	public static void setFirstRunParameters(PreferencesWrapper prefs) {
		String[] bands = { "nb", "wb" };
		for (String band : bands) {
			prefs.setCodecPriority("G729/8000/1", band, "60");
			prefs.setCodecPriority("PCMU/8000/1", band, "50");
			prefs.setCodecPriority("PCMA/8000/1", band, "50");
			prefs.setCodecPriority("iLBC/8000/1", band, "0");
		}
	}
}
