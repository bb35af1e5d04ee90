package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics service, which no registry here serves. It has just the
 * static calls the SDK makes; each writes a line to the log and nothing is sent anywhere.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void setContinueSessionMillis(long millis) {
		Log.d(TAG, "continue session millis " + millis);
	}

	public static void setVersionName(String versionName) {
		Log.d(TAG, "version name " + versionName);
	}

	public static void setLogEvents(boolean logEvents) {
		Log.d(TAG, "log events " + logEvents);
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Log.d(TAG, "capture uncaught exceptions " + capture);
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session started by " + context);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session ended by " + context);
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event " + eventId + " " + parameters);
	}
}
