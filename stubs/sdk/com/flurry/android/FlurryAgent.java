/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent). The served AAR (13.1.0, and the 12.x line)
 * no longer has the members util.Flurry calls (setLogEvents, onStartSession(Context, String), onPageView), so this
 * plain stand-in takes their place. Analytics is an outside service: it sends nothing, it writes what it is given
 * to logcat while logging is on.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean logEnabled;
	private static boolean logEvents;
	private static int logLevel = Log.WARN;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		log("capture uncaught exceptions: " + capture);
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void onStartSession(Context context, String apiKey) {
		log("session started for " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		log("session ended for " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventName) {
		logEvent(eventName, null, false);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		logEvent(eventName, parameters, false);
	}

	public static void logEvent(String eventName, boolean timed) {
		logEvent(eventName, null, timed);
	}

	public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
		if (logEvents) {
			log("event " + eventName + (parameters == null ? "" : " " + parameters) + (timed ? " (timed)" : ""));
		}
	}

	public static void endTimedEvent(String eventName) {
		if (logEvents) {
			log("end of timed event " + eventName);
		}
	}

	public static void onPageView() {
		log("page view");
	}

	private static void log(String message) {
		if (logEnabled || logLevel <= Log.DEBUG) {
			Log.println(logLevel, TAG, message);
		}
	}
}
