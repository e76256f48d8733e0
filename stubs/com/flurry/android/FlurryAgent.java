/*
 * Stand-in for the analytics service's agent (not served): sessions and events are only
 * counted and logged on this machine; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		// The apiKey and context are ignored; the real agent starts its session with the key.
		Log.d("FlurryAgent", "session started");
	}

	public static void onEndSession(Context context) {
		Log.d("FlurryAgent", "session ended");
	}

	public static void logEvent(String eventId) {
		Log.d("FlurryAgent", eventId);
	}
}
