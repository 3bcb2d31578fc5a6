/*
 * Checks startup the way the system performs it. The running application must be an App, the
 * package's launch intent must name StartActivity, and building that activity from the same intent
 * through setup must show its start button.
 */
package com.miritor.mathpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: App, then the launcher activity that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsStartScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof App);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class comes from the manifest's launch intent rather than being written
		// into the test, so a manifest change that moves the launcher is caught.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		assertEquals(StartActivity.class, launcher);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_start).getVisibility());
	}
}
