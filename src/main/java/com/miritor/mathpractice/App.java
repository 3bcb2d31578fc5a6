/*
 * Application subclass that installs MultiDex as the base context attaches and turns on Firebase
 * Analytics collection when the process starts.
 */
package com.miritor.mathpractice;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;

public class App extends Application{
	private static FirebaseAnalytics analytics;

	@Override
	public void onCreate() {

		super.onCreate();

		analytics = FirebaseAnalytics.getInstance(this);
		analytics.setAnalyticsCollectionEnabled(true);
		analytics.a(200L);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed here, before onCreate, so classes in secondary dex files can load.
		MultiDex.install(this);
	}
}
