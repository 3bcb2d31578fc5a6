/*
 * Exercises the card-set list in MainActivity against the real DatabaseHelper database. Tests
 * first change settings rows through db(), then open() runs the activity to resumed, and row()
 * binds a list item through the adapter so its views can be read. In these tests position 0 is the
 * create-new-set entry, position p shows the row with _id p+1, and adapter item ids are those _id
 * values. Clicks are checked through AppUtils.selectedSettingsId and the next started activity.
 */
package com.miritor.mathpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * setup drives create, start and resume, so the list is queried from whatever the test wrote
	 * before the call.
	 */
	private void open() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Each call opens a new helper on the application context; tests change rows before open() so
	 * that the activity reads the changed data.
	 */
	private SQLiteDatabase db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	private void update(int id, ContentValues values) {
		db().update("settings", values, "_id = ?", new String[] { String.valueOf(id) });
	}

	private int rows() {
		return activity.getListAdapter().getCount();
	}

	/** The list row at the given position, bound by the activity's adapter. */
	private View row(int position) {
		ListView list = activity.getListView();
		// A null convertView makes the adapter inflate and bind a fresh view, so the row need not
		// be laid out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String startedClass() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Null means the click started nothing, which startRefusesSetWithoutCards relies on.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void newInstallListsDefaultSets() {
		open();
		// A fresh install holds five rows: the create-new-set entry and one default set per
		// operation, each over 0 to 10 with 25 cards and no results yet.
		assertEquals(5, rows());
		View newSetRow = row(0);
		assertEquals(View.VISIBLE, newSetRow.findViewById(R.id.newsettext).getVisibility());
		assertEquals(activity.getString(R.string.createnewset), text(newSetRow, R.id.newsettext));
		assertEquals(View.GONE, newSetRow.findViewById(R.id.type_image).getVisibility());
		assertEquals(View.GONE, newSetRow.findViewById(R.id.number_cards).getVisibility());

		int[] images = { R.drawable.add_checked7, R.drawable.sub_checked7, R.drawable.mult_checked7, R.drawable.div_checked7 };
		for (int i = 1; i <= 4; i++) {
			View row = row(i);
			assertEquals(images[i - 1], shadowOf(((android.widget.ImageView) row.findViewById(R.id.type_image)).getDrawable()).getCreatedFromResId());
			assertEquals("0-10", text(row, R.id.cards_interval));
			assertEquals("25 Cards", text(row, R.id.number_cards));
			assertEquals(View.GONE, row.findViewById(R.id.newsettext).getVisibility());
			assertEquals(View.INVISIBLE, row.findViewById(R.id.last).getVisibility());
			assertEquals(View.INVISIBLE, row.findViewById(R.id.fast).getVisibility());
			assertEquals(View.INVISIBLE, row.findViewById(R.id.rating).getVisibility());
			assertEquals("", text(row, R.id.date));
		}
	}

	@Test
	public void savedResultsShowAsTimesRatingAndDate() {
		ContentValues results = new ContentValues();
		// Minutes and seconds are shown padded to two digits, so 2 and 5 read "02:05".
		results.put("LAST_TIME_MINUTES", 2);
		results.put("LAST_TIME_SECONDS", 5);
		results.put("FAST_TIME_MINUTES", 1);
		results.put("FAST_TIME_SECONDS", 40);
		results.put("RATING", 4);
		results.put("FAST_TIME_DATE", "12/1/26");
		update(3, results);
		open();
		View row = row(2);
		assertEquals("02:05", text(row, R.id.last));
		assertEquals("01:40", text(row, R.id.fast));
		assertEquals(View.VISIBLE, row.findViewById(R.id.rating).getVisibility());
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0f);
		assertEquals("12/1/26", text(row, R.id.date));
	}

	@Test
	public void rangeSpansBothListsOrReadsEr() {
		ContentValues lists = new ContentValues();
		lists.put("TOP_NUMBERS", "4,7");
		lists.put("BOTTOM_NUMBERS", "9,-3");
		update(2, lists);
		// lists still holds BOTTOM_NUMBERS "9,-3", so row 3 gets that bottom list with a top list
		// that cannot be parsed.
		lists.put("TOP_NUMBERS", "1,x");
		update(3, lists);
		open();
		// The range is the smallest and largest entry of both lists together: 4,7 and 9,-3 give -3
		// and 9.
		assertEquals("-3-9", text(row(1), R.id.cards_interval));
		// One entry that is not a number makes the whole range read "Er".
		assertEquals("Er", text(row(2), R.id.cards_interval));
	}

	@Test
	public void createNewSetInsertsDefaultsAndOpensSettings() {
		open();
		row(0).findViewById(R.id.newsettext).performClick();
		// A fresh install has five rows, so the inserted set gets _id 6.
		assertEquals(6, AppUtils.selectedSettingsId);
		assertEquals(SettingsActivity.class.getName(), startedClass());
		Cursor c = db().query("settings", AppUtils.COLUMN_NAMES, "_id = 6", null, null, null, null);
		assertTrue(c.moveToFirst());
		int[] columns = { 1, 4, 5, 6, 7, 8, 9 };
		int[] expected = { 0, 1, 1, 1, 1, 1, 25 };
		for (int i = 0; i < columns.length; i++)
			assertEquals(AppUtils.COLUMN_NAMES[columns[i]], expected[i], c.getInt(columns[i]));
		assertEquals("0,1,2,3,4,5,6,7,8,9,10", c.getString(2));
		assertEquals("0,1,2,3,4,5,6,7,8,9,10", c.getString(3));
		c.close();

		// The stop and restart cycle is what returning from SettingsActivity does to the list; the
		// sixth row must then be shown with its default 25 cards.
		controller.pause().stop().restart().start().resume();
		assertEquals(6, rows());
		assertEquals("25 Cards", text(row(5), R.id.number_cards));
	}

	@Test
	public void editOpensSettingsForTheRow() {
		open();
		row(3).findViewById(R.id.row_edit).performClick();
		assertEquals(4, AppUtils.selectedSettingsId);
		assertEquals(SettingsActivity.class.getName(), startedClass());
	}

	@Test
	public void startOpensDrillByMultipleChoice() {
		ContentValues typed = new ContentValues();
		typed.put("MULTIPLE_CHOICE", 0);
		// Row 3 switches to typed answers while row 2 keeps multiple choice, so one start click
		// must open SimpleTest and the other Test.
		update(3, typed);
		open();
		row(1).findViewById(R.id.start_test).performClick();
		assertEquals(2, AppUtils.selectedSettingsId);
		assertEquals(SimpleTest.class.getName(), startedClass());
		row(2).findViewById(R.id.start_test).performClick();
		assertEquals(3, AppUtils.selectedSettingsId);
		// Test is compared by name as a string because the simple name would clash with JUnit's
		// imported Test annotation.
		assertEquals("com.miritor.mathpractice.Test", startedClass());
	}

	@Test
	public void startRefusesSetWithoutCards() {
		ContentValues none = new ContentValues();
		none.put("NUMBER_CARDS", 0);
		update(2, none);
		// Set to 0 first, so the assert below proves that the refused click left the selection
		// untouched.
		AppUtils.selectedSettingsId = 0;
		open();
		row(1).findViewById(R.id.start_test).performClick();
		assertEquals("No card available for this range", ShadowToast.getTextOfLatestToast());
		assertNull(startedClass());
		assertEquals(0, AppUtils.selectedSettingsId);
	}

	@Test
	public void longPressDeletesAfterConfirmation() {
		open();
		// Held as a finger holds it: the long press is consumed, so lifting the finger starts no drill.
		shadowOf(Looper.getMainLooper()).idle();
		// The idle before this line lets the list lay out, so getChildAt returns the on-screen row
		// at position 2, the set with _id 3.
		View start = activity.getListView().getChildAt(2).findViewById(R.id.start_test);
		long down = SystemClock.uptimeMillis();
		start.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Holding the pointer down for a second of main-looper time lets the long press fire
		// before the pointer is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		start.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(startedClass());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.deletecardset), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.delete_message), shadowOf(dialog).getMessage());
		// Cancelling must leave all five rows in place.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, rows());

		row(2).findViewById(R.id.start_test).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, rows());
		// After _id 3 is deleted, the row with _id 4 moves up to position 2.
		assertEquals(4, activity.getListAdapter().getItemId(2));
	}

	@Test
	public void versionOneDatabaseGainsAdvancedRandom() {
		// Creates the file under the name the helper opens before any helper touches it, using the
		// older column set that has no ADVANCED_RANDOM.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("MathTest"), null);
		old.execSQL("CREATE TABLE settings (_id integer primary key autoincrement, TYPE INTEGER, TOP_NUMBERS TEXT,"
				+ " BOTTOM_NUMBERS TEXT, NEGATIVE_ANSWERS INTEGER, SHUFFLE_CARDS INTEGER, MULTIPLE_CHOICE INTEGER,"
				+ " MISSED_CARDS INTEGER, TRY_CORRECT INTEGER, NUMBER_CARDS INTEGER, LAST_TIME_HOUR INTEGER,"
				+ " LAST_TIME_MINUTES INTEGER, LAST_TIME_SECONDS INTEGER, FAST_TIME_HOURS INTEGER,"
				+ " FAST_TIME_MINUTES INTEGER, FAST_TIME_SECONDS INTEGER, RATING INTEGER, FAST_TIME_DATE TEXT,"
				+ " SOUNDS INTEGER, SPEED_MODE INTEGER, FUN_MODE INTEGER)");
		old.execSQL("INSERT INTO settings (_id, TYPE, TOP_NUMBERS, BOTTOM_NUMBERS, NUMBER_CARDS) VALUES (1, 0, '1', '1', 1),"
				+ " (2, 2, '1,2', '3', 2)");
		// Marking the file as version 1 makes DatabaseHelper run its upgrade when the activity
		// first opens it.
		old.setVersion(1);
		old.close();

		open();
		// The old file's two rows survive: _id 1 as the create-new-set entry and _id 2, whose
		// lists "1,2" and "3" span 1-3.
		assertEquals(2, rows());
		assertEquals("1-3", text(row(1), R.id.cards_interval));
		Cursor c = db().rawQuery("SELECT ADVANCED_RANDOM FROM settings WHERE _id = 2", null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		// The added column must hold a real 0, not NULL, on rows that existed before the upgrade.
		assertFalse(c.isNull(0));
		c.close();
	}
}
