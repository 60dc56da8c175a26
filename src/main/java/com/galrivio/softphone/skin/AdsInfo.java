/*
 * Holds the preference key names under which ad data, play counters and state are stored.
 */
package com.galrivio.softphone.skin;

public class AdsInfo {
	
	public static String AdsInfo = "AdsInfo";
	public static String AdsCount = "AdsCount";
	
	public static String LastPlay_AdsId = "LastPlay_AdsId";
	
	public static String Ads_IsStop = "Ads_IsStop";

}
