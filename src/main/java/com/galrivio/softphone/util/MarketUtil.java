package com.galrivio.softphone.util;

public class MarketUtil {
	/**
	 * True only when the stored market name starts with lowercase us; when nothing is stored the
	 * result is false.
	 */
	public static boolean isUSMarket(){
		String marketCode = Util.getSharedPreferences().getString("account_marketName", "");
		if (marketCode.startsWith("us")) {
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Any non-empty stored value enables the feature.
	 */
	public static boolean hasMessageFuction(){
		String showMessage = Util.getSharedPreferences().getString("showMessage", "");
		if (!showMessage.equals("")) {
			return true;
		}else {
			return false;
		}
	}
	public static boolean hasVoiceMailFuction(){
		String USAIMSI = Util.getSharedPreferences().getString("USAIMSI", "");
		if (!USAIMSI.equals("")) {
			return true;
		}else {
			return false;
		}
	}
}
