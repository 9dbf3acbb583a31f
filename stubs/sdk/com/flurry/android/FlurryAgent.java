/*
 * Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent: not the real service; it sends
 * and stores nothing outside the process, and only writes events to the Android log when logging is on.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		logEvent(eventId, parameters, false);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		if (logEnabled) {
			Log.d(TAG, "event " + eventId + " " + parameters + (timed ? " (timed)" : ""));
		}
	}

	public static void onEndSession(Context context) {
		if (logEnabled) {
			Log.d(TAG, "end session");
		}
	}
}
