package com.miritor.mathpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsStartScreen() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof App);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_start).getVisibility());
	}
}
