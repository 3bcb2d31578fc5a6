/*
 * Checks StartActivity's start screen: the ad panel and its two timers, the start button, the
 * rating and exit dialogs shown on back, and the link buttons. setUp runs the activity to resumed
 * and opens the "12HourSharePref" preferences, where the ad timers keep their flags and dates.
 * Dialog clicks are handed on through the main looper, so tap idles it before the asserts. Started
 * activities are taken one at a time from the activity's shadow.
 */
package com.miritor.mathpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private ActivityController<StartActivity> controller;
	private StartActivity activity;
	private SharedPreferences timerPrefs;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(StartActivity.class).setup();
		activity = controller.get();
		// The same preferences file the activity uses, read through its own context so that both
		// see one store.
		timerPrefs = activity.getSharedPreferences("12HourSharePref", Context.MODE_PRIVATE);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Taps a dialog button; the dialog hands the tap on through the main looper. */
	private void tap(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startScreenShowsWithoutTitleOrAd() {
		assertTrue(activity.getWindow().hasFeature(android.view.Window.FEATURE_NO_TITLE));
		// The ad panel and the notification button stay hidden until something shows them.
		assertEquals(View.GONE, activity.findViewById(R.id.btn_notification).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.myAdView).getVisibility());
	}

	@Test
	public void firstResumeShowsAdAndResetsFlags() {
		// Defaults of true and -1 make these asserts fail unless the first resume really stored
		// false and 0.
		assertFalse(timerPrefs.getBoolean("Flag30Min", true));
		assertFalse(timerPrefs.getBoolean("Flag12Hour", true));
		assertEquals(0, timerPrefs.getLong("Date30Min", -1));
		assertEquals(0, timerPrefs.getLong("Date12Hour", -1));
		assertEquals(8, StartActivity.adLevel);
	}

	@Test
	public void closeAndLaterButtonsSetTheirFlags() {
		View ad = activity.findViewById(R.id.myAdView);
		long before = System.currentTimeMillis();
		// Closing the ad starts the 30-minute timer: its flag is set, its date is now, and the
		// panel hides.
		ad.findViewById(R.id.baclose).performClick();
		assertTrue(timerPrefs.getBoolean("Flag30Min", false));
		assertTrue(timerPrefs.getLong("Date30Min", 0) >= before);
		assertEquals(View.GONE, ad.getVisibility());

		ad.findViewById(R.id.button_later).performClick();
		assertTrue(timerPrefs.getBoolean("Flag12Hour", false));
		// Later switches timers, setting the 12-hour flag and clearing the 30-minute one.
		assertFalse(timerPrefs.getBoolean("Flag30Min", true));
		assertTrue(timerPrefs.getLong("Date12Hour", 0) >= before);
	}

	/** Sets the two flags with their ages in seconds, resumes, and tells whether they were reset. */
	private boolean resumeResets(boolean flag30, long age30, boolean flag12, long age12) {
		long now = System.currentTimeMillis();
		// Dates are kept in milliseconds, so ages in seconds are multiplied by 1000 and subtracted
		// from now; commit writes them before resume reads them.
		timerPrefs.edit().putBoolean("Flag30Min", flag30).putLong("Date30Min", now - age30 * 1000)
				.putBoolean("Flag12Hour", flag12).putLong("Date12Hour", now - age12 * 1000).commit();
		// The timer check runs on resume; both flags false afterwards means it reset them.
		controller.pause().resume();
		return !timerPrefs.getBoolean("Flag30Min", false) && !timerPrefs.getBoolean("Flag12Hour", false);
	}

	@Test
	public void adTimerBranches() {
		assertFalse(resumeResets(true, 590, false, 0));
		// The 30-minute flag is reset somewhere between 590 and 601 seconds of age, and the
		// 12-hour flag between 7100 and 7201 seconds.
		assertTrue(resumeResets(true, 601, false, 0));
		assertFalse(resumeResets(false, 0, true, 7100));
		assertTrue(resumeResets(false, 0, true, 7201));
		// The 30-minute flag wins: while it is not due, a due 12-hour flag shows nothing.
		assertFalse(resumeResets(true, 10, true, 9000));
	}

	@Test
	public void notificationButtonShowsAd() {
		View button = activity.findViewById(R.id.btn_notification);
		click(R.id.btn_notification);
		// The button's animation is cleared, and the button hides once the ad shows.
		assertNull(button.getAnimation());
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.myAdView).getVisibility());
	}

	@Test
	public void startButtonLogsAndOpensCardSets() {
		click(R.id.btn_start);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.myAdView).getVisibility());
		// Besides showing the ad and opening MainActivity, the start click logs a select_content
		// event under the FirebaseAnalytics tag.
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("select_content"));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void backShowsRatingPromptThreeTimesThenExitConfirmation() {
		for (int i = 1; i <= 3; i++) {
			activity.onBackPressed();
			// Each back press counts up "Time" in the "MathApp" preferences, and the first three
			// show the rating prompt.
			assertEquals(i, activity.getSharedPreferences("MathApp", 0).getInt("Time", 0));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.ratetitle), shadowOf(dialog).getTitle());
			dialog.dismiss();
		}
		// The fourth press asks to confirm exit instead; the negative button keeps the activity,
		// and the positive one finishes it.
		activity.onBackPressed();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exitconfirm), shadowOf(confirm).getTitle());
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		tap(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateOpensStoreAppOrElseWebStore() {
		activity.onBackPressed();
		tap(AlertDialog.BUTTON_POSITIVE);
		// Rating opens the store app's page for this package and then finishes the activity.
		assertEquals("market://details?id=com.miritor.mathpractice", nextStarted().getDataString());
		assertTrue(activity.isFinishing());

		StartActivity other = Robolectric.buildActivity(StartActivity.class).setup().get();
		// With checkActivities on, starting an intent that nothing resolves throws, so the
		// store-app intent fails and the activity falls back to the web page, which gets a
		// resolver below.
		shadowOf(other.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW,
				android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.miritor.mathpractice"));
		shadowOf(other.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
		other.onBackPressed();
		tap(AlertDialog.BUTTON_POSITIVE);
		assertEquals(web.getDataString(), shadowOf(other).getNextStartedActivity().getDataString());
	}

	@Test
	public void linksOpenTheirPagesAndAboutDialog() {
		click(R.id.btn_link1);
		// Each link button starts a view intent for its own address: a developer page, this app's
		// store page and a publisher page.
		assertEquals("https://play.google.com/store/apps/dev?id=0000000000000000000", nextStarted().getDataString());
		click(R.id.btn_link2);
		assertEquals("market://details?id=com.miritor.mathpractice", nextStarted().getDataString());
		click(R.id.btn_link3);
		assertEquals("http://www.publisher.example/?com.miritor.mathpractice", nextStarted().getDataString());

		click(R.id.btn_aboutUs);
		Dialog about = ShadowDialog.getLatestDialog();
		// The about dialog's link opens the same developer page as the first link button, and its
		// close button dismisses the dialog.
		about.findViewById(R.id.btn_link4).performClick();
		Intent dev = nextStarted();
		assertEquals(Intent.ACTION_VIEW, dev.getAction());
		assertEquals("https://play.google.com/store/apps/dev?id=0000000000000000000", dev.getDataString());
		about.findViewById(R.id.btn_close).performClick();
		assertFalse(about.isShowing());
	}
}
