/*
 * Static wrapper around FlurryAgent that starts and ends analytics sessions and prefixes every
 * event name with the market name stored in shared preferences. onStartSession must run first to
 * load that name; until then the prefix is empty and events are logged as "_" plus the name.
 */
package com.galrivio.softphone.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class Flurry {
	// Flurry API
	// 如果程序上架在IOS上，需要修改这个API
	private static final String API_KEY = "YOUR_FLURRY_API_KEY";
	// 市场Flurry自定义标签
	private static String market_name="";
	public static void onStartSession(Activity context) {
		FlurryAgent.setLogEnabled(false);// disable the default.
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		FlurryAgent.onStartSession(context, API_KEY);
		market_name=Util.getSharedPreferences().getString("account_marketName", "");
	}

	public static void onEndSession(Context context) {
		Log.v("myFlurry", "ending flurry session...");
		FlurryAgent.onEndSession(context);
	}

	public static void logEvent(String eventName) {
		FlurryAgent.logEvent(market_name+"_"+eventName);
	}

	public static void logEvent(String eventName, Map<String, String> hashMap) {
		FlurryAgent.logEvent(market_name+"_"+eventName, hashMap);
	}

	public static void logEvent(String eventName, boolean timed) {
		FlurryAgent.logEvent(market_name+"_"+eventName, timed);
	}

	public static void logEvent(String eventName, Map<String, String> hashMap, boolean timed) {
		FlurryAgent.logEvent(market_name+"_"+eventName, hashMap, timed);
	}

	public static void endTimedEvent(String eventName) {
		// Uses the same prefix, so it matches a timed logEvent only if the market name has not
		// changed between the two calls.
		FlurryAgent.endTimedEvent(market_name+"_"+eventName);
	}

	public static void onPageView() {
		FlurryAgent.onPageView();
	}
}
