/*
 * Maps the "changelanguage" preference to a language tag: "cht" to "zh-cht", "ch" to "zh-chs", and
 * anything else, including a missing value, to "en".
 */
package com.galrivio.softphone.util;

import android.content.SharedPreferences;

public class LanguageUtil {
	/**
	 * 获取语言标识
	 */
	public static String getLanguage() {
		SharedPreferences sp = Util.getSharedPreferences_sim();
		String language=sp.getString("changelanguage", "");
		if (language.equals("cht")) {
			language="zh-cht";
		} else if (language.equals("ch")) {
			language="zh-chs";
		} else {
			language="en";
		}
		return language;
	}
}
