/*
 * Drives SettingsActivity on one settings row and checks what each control writes. open() sets
 * AppUtils.selectedSettingsId before building the activity, and that static is how the activity
 * picks its row. put and read go through a separate helper connection, and read returns a column
 * as a string by its index in AppUtils.COLUMN_NAMES. putResults and resultsReset store a rating
 * and a fastest time and then check them, so a test can tell which changes clear earlier results.
 * Row 2 starts as addition over 0 to 10 in both lists, row 3 as subtraction and row 4 as
 * multiplication.
 */
package com.miritor.mathpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private ActivityController<SettingsActivity> controller;
	private SettingsActivity activity;

	private SQLiteDatabase db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	private void put(int id, String column, Object value) {
		ContentValues values = new ContentValues();
		// Every value is written as its string, so the asserts compare against strings such as
		// "1".
		values.put(column, value.toString());
		db().update("settings", values, "_id = ?", new String[] { String.valueOf(id) });
	}

	private String read(int column) {
		// The row comes from AppUtils.selectedSettingsId, so read follows whichever row was opened
		// last.
		Cursor c = db().query("settings", AppUtils.COLUMN_NAMES, "_id = " + AppUtils.selectedSettingsId, null, null, null, null);
		c.moveToFirst();
		String value = c.getString(column);
		c.close();
		return value;
	}

	private int count() {
		return Integer.parseInt(read(9));
	}

	private void open(int id) {
		AppUtils.selectedSettingsId = id;
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		activity = controller.get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private boolean checked(int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Stores a result on the open row, so that a reset can be seen. */
	private void putResults() {
		put(AppUtils.selectedSettingsId, "RATING", 4);
		put(AppUtils.selectedSettingsId, "FAST_TIME_MINUTES", 3);
		put(AppUtils.selectedSettingsId, "FAST_TIME_SECONDS", 20);
	}

	private boolean resultsReset() {
		// Indexes 16, 14 and 15 are the columns putResults writes; all three must be back to "0".
		return "0".equals(read(16)) && "0".equals(read(14)) && "0".equals(read(15));
	}

	@Test
	public void opensShowingTheRow() {
		put(3, "TOP_NUMBERS", "5,2,9");
		// One bottom entry that cannot be parsed makes the bottom label "Er", while the top list
		// still shows 2-9.
		put(3, "BOTTOM_NUMBERS", "1,x");
		open(3);
		ArrayList<View> title = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(title, "Math Practice", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, title.size());
		assertEquals("2-9", text(R.id.Top_num));
		assertEquals("Er", text(R.id.Bottom_num));
		assertTrue(checked(R.id.substraction));
		assertTrue(checked(R.id._25));
		assertTrue(checked(R.id.m_choice) && checked(R.id.redo_missed) && checked(R.id.until_correct));
		assertFalse(checked(R.id.neg_answers) || checked(R.id.sounds) || checked(R.id.randomanswers));

		// 12 is none of 25, 50 or 100, so row 4 must open with the ALL button checked.
		put(4, "NUMBER_CARDS", 12);
		put(4, "SOUNDS", 1);
		open(4);
		assertTrue(checked(R.id.multiply));
		assertTrue(checked(R.id.ALL));
		assertTrue(checked(R.id.sounds));
	}

	@Test
	public void operationSavesTypeResetsAndClampsCount() {
		open(2);
		click(R.id._100);
		assertEquals(100, count());
		putResults();
		click(R.id.substraction);
		assertEquals("1", read(1));
		assertTrue(resultsReset());
		// Addition over 0 to 10 has 11 × 11 = 121 problems, so 100 fits. Subtraction without
		// negatives drops the pairs with a negative result and keeps 66, so the count is cut to
		// 66.
		assertEquals(66, count());
		int[] radios = { R.id.addition, R.id.substraction, R.id.multiply, R.id.divide };
		for (int type = 0; type < 4; type++) {
			click(radios[type]);
			assertEquals(String.valueOf(type), read(1));
		}
	}

	@Test
	public void cardCountStoresLimitOrProblemCountAndResets() {
		open(2);
		putResults();
		click(R.id._50);
		assertEquals(50, count());
		assertTrue(resultsReset());
		click(R.id._100);
		assertEquals(100, count());
		click(R.id.ALL);
		// ALL stores the full problem count, 121 here, rather than a fixed number.
		assertEquals(121, count());
		putResults();
		click(R.id._25);
		assertEquals(25, count());
		assertTrue(resultsReset());

		open(3);
		click(R.id._100);
		// Row 3 is subtraction, so 100 is again cut to its 66 problems.
		assertEquals(66, count());
	}

	@Test
	public void optionsSaveTheirColumns() {
		open(2);
		click(R.id.ALL);
		putResults();
		click(R.id.neg_answers);
		assertEquals("1", read(4));
		assertTrue(resultsReset());
		// Negatives add three signed copies of each of the 10 × 10 pairs without a zero, giving
		// 121 + 300 = 421.
		assertEquals(421, count());

		int[] resetting = { R.id.shuffle_cards, R.id.redo_missed, R.id.until_correct };
		int[] resettingColumns = { 5, 7, 8 };
		for (int i = 0; i < resetting.length; i++) {
			putResults();
			click(resetting[i]);
			// These boxes flip from whatever state the row had, so the expected column value
			// follows the box after the click.
			assertEquals(checked(resetting[i]) ? "1" : "0", read(resettingColumns[i]));
			assertTrue(resultsReset());
		}
		int[] plain = { R.id.sounds, R.id.speed, R.id.funmode };
		int[] plainColumns = { 18, 19, 20 };
		for (int i = 0; i < plain.length; i++) {
			putResults();
			click(plain[i]);
			assertEquals("1", read(plainColumns[i]));
			// Sounds, speed and fun mode leave the stored rating at 4, so they keep earlier
			// results.
			assertEquals("4", read(16));
		}
	}

	@Test
	public void multipleChoiceAndRandomAnswersGoTogether() {
		open(2);
		click(R.id.randomanswers);
		assertEquals("1", read(21));
		putResults();
		// Turning multiple choice off also clears and unchecks random answers, and it resets
		// results.
		click(R.id.m_choice);
		assertEquals("0", read(6));
		assertEquals("0", read(21));
		assertFalse(checked(R.id.randomanswers));
		assertTrue(resultsReset());

		click(R.id.randomanswers);
		// Checking random answers checks multiple choice again, and 1 is stored in both columns.
		assertTrue(checked(R.id.m_choice));
		assertEquals("1", read(6));
		assertEquals("1", read(21));
	}

	@Test
	public void countsProblemsPerOperation() {
		put(2, "TOP_NUMBERS", "0,3,6");
		put(2, "BOTTOM_NUMBERS", "0,2,3");
		open(2);
		click(R.id.ALL);
		int[] radios = { R.id.addition, R.id.substraction, R.id.multiply, R.id.divide };
		// Without negatives subtraction drops 0-2 and 0-3, and division keeps 0/2, 0/3, 3/3, 6/2
		// and 6/3. Negatives add three signed copies of each pair without a zero operand.
		int[] plain = { 9, 7, 9, 5 };
		// With negatives, addition and multiplication gain three copies of the four pairs 3 or 6
		// with 2 or 3: 9 + 12 = 21. Subtraction also gets 0-2 and 0-3 back, reaching 21. Division
		// gains three copies of 3/3, 6/2 and 6/3: 5 + 9 = 14.
		int[] negative = { 21, 21, 21, 14 };
		for (int type = 0; type < 4; type++) {
			click(radios[type]);
			assertEquals(plain[type], count());
		}
		click(R.id.neg_answers);
		for (int type = 0; type < 4; type++) {
			click(radios[type]);
			assertEquals(negative[type], count());
		}
	}

	@Test
	public void numberListsAreEditedInInterval() {
		open(2);
		click(R.id._50);
		click(R.id.Bottom_num);
		// Clicking a label sets the column index and the top/bottom flag that Interval reads.
		assertEquals(3, AppUtils.intervalColumn);
		assertFalse(AppUtils.editingTopNumbers);
		click(R.id.Top_num);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Interval.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, AppUtils.intervalColumn);
		assertTrue(AppUtils.editingTopNumbers);

		// Interval reads its row and column from AppUtils, not from the intent, so the last click,
		// top numbers of row 2, decides what it edits.
		Interval interval = Robolectric.buildActivity(Interval.class, intent).setup().get();
		assertEquals("Top numbers", ((TextView) interval.findViewById(R.id.interval_heading)).getText().toString());
		EditText numbers = interval.findViewById(R.id.interval_numbers);
		assertEquals("0,1,2,3,4,5,6,7,8,9,10", numbers.getText().toString());
		// Empty text, an empty entry and a letter are each refused with a toast; the screen stays
		// open and the stored list is unchanged.
		for (String wrong : new String[] { "", "1,,2", "a" }) {
			numbers.setText(wrong);
			interval.findViewById(R.id.interval_save).performClick();
			assertEquals("Enter whole numbers separated by commas", ShadowToast.getTextOfLatestToast());
			assertFalse(interval.isFinishing());
			assertEquals("0,1,2,3,4,5,6,7,8,9,10", read(2));
		}
		numbers.setText("2,4,6");
		interval.findViewById(R.id.interval_save).performClick();
		assertTrue(interval.isFinishing());
		assertEquals("2,4,6", read(2));

		// Pausing and resuming must reload the row: the top label reads 2-6, and with 50 cards
		// chosen the count drops to the 3 × 11 = 33 addition problems.
		controller.pause().resume();
		assertEquals("2-6", text(R.id.Top_num));
		assertEquals(33, count());
	}

	@Test
	public void backClosesAndListShowsNewSettings() {
		open(2);
		click(R.id.substraction);
		click(R.id._100);
		click(R.id.back);
		assertTrue(activity.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View row = main.getListView().getAdapter().getView(1, null, main.getListView());
		// Subtraction over 0 to 10 caps 100 cards at 66, and the list must show that after
		// settings close.
		assertEquals("66 Cards", ((TextView) row.findViewById(R.id.number_cards)).getText().toString());
	}
}
