/*
 * Start screen of the math practice app. A start button logs a Firebase select_content event and
 * opens MainActivity. On each resume, flags and timestamps in the shared timerPrefs file decide
 * whether AdHelper shows an ad, and AdView visibility callbacks show or hide a pulsing
 * notification button. The back key runs a rate-or-exit flow counted in a separate preferences
 * file, and openUrl routes link buttons to store pages or an about dialog. onCreate must run
 * before onResume, because showAdIfDue uses the timerPrefs and editor that onCreate assigns.
 */
package com.miritor.mathpractice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.PopupWindow;

import com.google.firebase.analytics.FirebaseAnalytics;

@SuppressLint("SetJavaScriptEnabled")
public class StartActivity extends Activity implements AdView.AdListener {
	/**
	 * Level handed to every AdHelper that showAdIfDue creates; it is public and static, so a
	 * change made elsewhere applies at the next resume.
	 */
	public static int adLevel = 8;

	static SharedPreferences timerPrefs;
	private SharedPreferences.Editor editor;
	private boolean flag12Hour, flag30Min;
	/**
	 * Becomes true once showAdIfDue shows an ad and is never reset in this class; onAdStateChanged
	 * reveals the notification button only while it is true.
	 */
	private boolean adShown;

	private AdView adView;
	private AdHelper adLauncher;
	private Button notificationButton;
	public static int mode = MODE_PRIVATE;

	private static final String TAG = StartActivity.class.getSimpleName();
	private FirebaseAnalytics analytics;

	Button startButton;
	PopupWindow popupWindow;

	@Override
	protected void onResume() {
		super.onResume();
		// showAdIfDue may make adView visible, but the next line hides it again, so after a resume
		// the ad view appears only through a button click.
		showAdIfDue();
		adView.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start);
		analytics = FirebaseAnalytics.getInstance(this);

		// mode is used as the file mode. timerPrefs is static, so every instance shares the last one
		// assigned.
		timerPrefs = getSharedPreferences("12HourSharePref", mode);
		editor = timerPrefs.edit();
		// Clearing on each creation removes all flags and timestamps, so the first showAdIfDue
		// call finds both flags false and takes its unconditional branch.
		editor.clear().commit();

		notificationButton = (Button) findViewById(R.id.btn_notification);

		// Fades alpha from 1 to 0 over one second, then back, forever, because REVERSE mode with
		// INFINITE repeats plays each pass backwards.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		notificationButton.startAnimation(anim);
		adView = (AdView) findViewById(R.id.myAdView);
		// The button starts hidden even though it is animating; onAdStateChanged makes it visible
		// later.
		notificationButton.setVisibility(View.GONE);
		notificationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the pulsing button stops its animation, hides it and reveals the ad view
				// in its place.
				notificationButton.clearAnimation();
				notificationButton.setVisibility(View.GONE);
				adView.setVisibility(View.VISIBLE);
			}
		});

		startButton = (Button) findViewById(R.id.btn_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				adView.setVisibility(View.VISIBLE);

				Bundle bundle = new Bundle();
				// Only the clicked view's id varies; the name and content type are fixed strings,
				// so every start tap logs the same event apart from that id.
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
						String.valueOf(id));
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "name");
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
				analytics.logEvent("select_content", bundle);
				startActivity(new Intent(StartActivity.this, MainActivity.class));
			}
		});
	}

	@Override
	public void onAdStateChanged(boolean visible) {
		// The button shows only when the ad became visible and an ad was already shown in this
		// instance; every other combination hides it.
		if (visible) {
			if (adShown) {
				notificationButton.setVisibility(View.VISIBLE);
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(1000);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(Animation.INFINITE);
				anim.setRepeatMode(Animation.REVERSE);
				notificationButton.startAnimation(anim);
			} else {
				notificationButton.setVisibility(View.GONE);
			}
		} else {
			notificationButton.setVisibility(View.GONE);
		}
	}

	// Shows the ad when no flag is set, or once 600 s (30-minute flag) or
	// 7200 s (12-hour flag) have passed since the stored time.
	private void showAdIfDue() {
		flag12Hour = timerPrefs.getBoolean("Flag12Hour", false);
		long Date12Hour = timerPrefs.getLong("Date12Hour", 0);
		long secondsSince12Hour = (System.currentTimeMillis() - Date12Hour) / 1000;

		flag30Min = timerPrefs.getBoolean("Flag30Min", false);
		long Date30Min = timerPrefs.getLong("Date30Min", 0);
		long secondsSince30Min = (System.currentTimeMillis() - Date30Min) / 1000;

		// When both flags are set, the 30-minute branch wins and the 12-hour timestamp is not
		// checked.
		if (flag30Min) {
			// Example: with the flag stored at time T, a resume at T plus 599 s gives 599 and does
			// nothing; at T plus 600 s the ad shows and all four keys reset, so the next resume
			// takes the no-flag branch.
			if (600 <= secondsSince30Min) {
				adLauncher = new AdHelper(StartActivity.this);
				adLauncher.setLevel(adLevel);
				adLauncher.showAd();
				adView.setVisibility(View.VISIBLE);

				editor.putBoolean("Flag30Min", false);
				editor.putLong("Date30Min", 0);
				editor.putBoolean("Flag12Hour", false);
				editor.putLong("Date12Hour", 0);
				editor.commit();
				adShown = true;
			}
		} else if (flag12Hour) {
			if (7200 <= secondsSince12Hour) {
				adLauncher = new AdHelper(StartActivity.this);
				adLauncher.setLevel(adLevel);
				adLauncher.showAd();
				adView.setVisibility(View.VISIBLE);

				editor.putBoolean("Flag30Min", false);
				editor.putLong("Date30Min", 0);
				editor.putBoolean("Flag12Hour", false);
				editor.putLong("Date12Hour", 0);
				editor.commit();
				adShown = true;
			}
		} else {
			// With no flag set, the ad shows on every call, including the first one after onCreate
			// cleared the file.
			adLauncher = new AdHelper(StartActivity.this);
			adLauncher.setLevel(adLevel);
			adLauncher.showAd();
			adView.setVisibility(View.VISIBLE);

			editor.putBoolean("Flag30Min", false);
			editor.putLong("Date30Min", 0);
			editor.putBoolean("Flag12Hour", false);
			editor.putLong("Date12Hour", 0);
			editor.commit();
			adShown = true;
		}
	}

	@Override
	public void onBackPressed() {
		// An open popup absorbs the back press, so the dialogs below appear only when no popup is
		// showing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			SharedPreferences ratingPrefs = getSharedPreferences("MathApp", MODE_PRIVATE);

			// The counter is raised before the dialog is shown, so dismissing it still counts.
			// Trace: stored values 0, 1 and 2 become 1, 2 and 3 and each shows the rating prompt;
			// from 3 on, the exit confirmation appears instead.
			if (ratingPrefs.getInt("Time", 0) < 3) {
				SharedPreferences.Editor edit = ratingPrefs.edit();
				edit.putInt("Time", ratingPrefs.getInt("Time", 0) + 1);
				edit.commit();

				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setIcon(R.drawable.icon);
				alertbox.setTitle(R.string.ratetitle);

				alertbox.setPositiveButton(R.string.rate,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The market scheme opens a store app if one is installed; when no
								// activity handles it, the catch retries with the web store
								// address.
								Uri uri = Uri.parse("market://details?id="
										+ getPackageName());
								Intent goToMarket = new Intent(
										Intent.ACTION_VIEW, uri);
								try {
									startActivity(goToMarket);
								} catch (ActivityNotFoundException e) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ getPackageName())));
								}
								dialog.dismiss();
								// Rating ends the activity just as the exit button does.
								finish();
							}
						});

				alertbox.setNegativeButton(R.string.exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});

				alertbox.create();
				alertbox.show();
			} else {
				AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);
				alertbox1.setIcon(R.drawable.icon);
				alertbox1.setTitle(R.string.exitconfirm);

				alertbox1.setPositiveButton(R.string.exityes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Confirming exit finishes the activity; the other button only
								// closes the dialog and leaves the screen open.
								finish();
							}
						});

				alertbox1.setNegativeButton(R.string.exitno,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				alertbox1.create();
				alertbox1.show();
			}
		}
	}

	/**
	 * Identifies the clicked view by comparing it with the buttons found by id; a view matching
	 * none of the four does nothing.
	 */
	public void openUrl(View v) {
		Button btn_link1 = (Button) findViewById(R.id.btn_link1);
		Button btn_link2 = (Button) findViewById(R.id.btn_link2);
		Button btn_link3 = (Button) findViewById(R.id.btn_link3);
		Button btn_aboutUs = (Button) findViewById(R.id.btn_aboutUs);

		if (v == btn_link1) {
			Intent viewIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
			startActivity(viewIntent);

		} else if (v == btn_link2) {
			Intent viewIntent1 = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.miritor.mathpractice"));
			startActivity(viewIntent1);

		} else if (v == btn_link3) {
			Intent viewIntent2 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.publisher.example/?com.miritor.mathpractice"));
			startActivity(viewIntent2);

		} else if (v == btn_aboutUs) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_about);
			// A transparent window background lets the shape of the dialog_about layout show
			// instead of the default dialog frame.
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			Button btn_link4 = (Button) dialog.findViewById(R.id.btn_link4);
			Button btn_close = (Button) dialog.findViewById(R.id.btn_close);

			btn_link4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent viewIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
					startActivity(viewIntent);
				}
			});

			btn_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
