// Stand-in for Firebase Analytics: the analytics service is not to be had here, so events are written to the
// log and sent nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;
	private boolean collectionEnabled = true;

	public static class Param {
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String CONTENT_TYPE = "content_type";
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	/** An obfuscated setting that App passes 200; with nothing sent, it changes nothing here. */
	public void a(long value) {
	}

	/**
	 * Any name is accepted here; the library drops events with invalid or reserved names.
	 */
	public void logEvent(String name, Bundle params) {
		if (collectionEnabled)
			Log.i(TAG, "event " + name + " " + params);
	}
}
