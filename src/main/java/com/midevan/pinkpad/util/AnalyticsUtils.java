package com.midevan.pinkpad.util;

import java.util.Map;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics service: sessions and events are written to the local log
 * only, and nothing is sent anywhere.
 */
public class AnalyticsUtils {

	public static String FLURRY_KEY = null;

	public static void startSession(Context context) {
		Log.d("AnalyticsUtils", "session start: " + context.getClass().getSimpleName());
	}

	public static void endSession(Context context) {
		Log.d("AnalyticsUtils", "session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event, Map<String, String> params) {
		Log.d("AnalyticsUtils", "event: " + event + (params != null ? " " + params : ""));
	}
}
