/*
 * Robolectric tests drive the app's Test activity, the typed-answer drill, from start to finish.
 * Each test edits `row`, and open() writes it to settings row 2 through startFromList, which
 * clicks that row's start area in MainActivity and launches Test with the captured intent. Helpers
 * read the shown operands, type keys, press OK, and idle the main looper 1100 ms so the feedback
 * ends before the next card. Results are checked through view texts, background resource ids and
 * columns read back with saved(). The static helpers are package-visible so other drill tests can
 * reuse the database and list setup.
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
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The typed-answer drill, started from row 2 of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class TestDrillTest {

	/**
	 * Indexed by digit value, so type() maps a key char straight to its button: '3' - '0' is 3,
	 * which gives R.id._3.
	 */
	private static final int[] DIGITS = { R.id._0, R.id._1, R.id._2, R.id._3, R.id._4, R.id._5, R.id._6, R.id._7,
			R.id._8, R.id._9 };
	/**
	 * Cleared by setUp for each test, but within one test every put stays for later open() calls,
	 * so a TYPE set in a loop is still set for the next open.
	 */
	private final ContentValues row = new ContentValues();
	private com.miritor.mathpractice.Test drill;
	/**
	 * Recorded by open() so that answer() builds its Problem with the TYPE the drill was started
	 * with, or 0 when the row has none.
	 */
	private int type;

	@Before
	public void setUp() {
		// Fields not put here keep whatever settings row 2 already holds, because update() writes
		// only the columns present in the ContentValues.
		drillRow(row, 0);
	}

	/** Row 2 as both drills' tests start it: four cards, 1 and 2 added to 1 and 2, no retries. */
	static void drillRow(ContentValues row, int multipleChoice) {
		row.put("MULTIPLE_CHOICE", multipleChoice);
		row.put("TRY_CORRECT", 0);
		row.put("MISSED_CARDS", 0);
		row.put("TOP_NUMBERS", "1,2");
		row.put("BOTTOM_NUMBERS", "1,2");
	}

	private static SQLiteDatabase db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/** Stores the row as set 2 and taps its start area in MainActivity; returns the intent started. */
	static Intent startFromList(ContentValues row) {
		// If no row with _id 2 exists, update changes nothing and the drill opens with whatever
		// MainActivity shows at position 1.
		db().update("settings", row, "_id = 2", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Position 1 is the list's second row. getNextStartedActivity returns the intent the click
		// recorded, and the activity is not started.
		main.getListView().getAdapter().getView(1, null, main.getListView()).findViewById(R.id.start_test).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Row 2 as MainActivity's list shows it. */
	static View listRow() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main.getListView().getAdapter().getView(1, null, main.getListView());
	}

	private void open() {
		// With no TYPE key, addition is assumed, which matches the "+" checked in the first test.
		type = row.containsKey("TYPE") ? row.getAsInteger("TYPE") : 0;
		// setup() runs create, start and resume, so the first card is already on screen when this
		// returns.
		drill = Robolectric.buildActivity(com.miritor.mathpractice.Test.class, startFromList(row)).setup().get();
	}

	private String text(int id) {
		return ((TextView) drill.findViewById(id)).getText().toString();
	}

	private long answer() {
		return new Problem(Long.parseLong(text(R.id.top_n)), Long.parseLong(text(R.id.top_b)), type).getAnswer();
	}

	private void type(String keys) {
		// '-' presses minus; any other char indexes DIGITS by its value, so only digits and '-'
		// may be passed.
		for (char key : keys.toCharArray())
			drill.findViewById(key == '-' ? R.id._minus : DIGITS[key - '0']).performClick();
	}

	/** Types the answer, right or one off, and presses OK. */
	private void press(boolean right) {
		// A wrong answer is the right one plus 1: for 1 + 2 it types "4", and for an answer of -3
		// it types "-2" with the minus key first.
		type(String.valueOf(right ? answer() : answer() + 1));
		drill.findViewById(R.id._ok).performClick();
	}

	/** Answers and lets the feedback end. */
	private void answer(boolean right) {
		press(right);
		// 1100 ms outlasts the 1000 ms feedback animation checked in speedFunAndSoundFeedback, so
		// the next card is showing on return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	static String saved(String column) {
		Cursor c = db().rawQuery("SELECT " + column + " FROM settings WHERE _id = 2", null);
		c.moveToFirst();
		// A NULL column reads back as null here, which ratingBands relies on for FAST_TIME_DATE.
		String value = c.getString(0);
		c.close();
		return value;
	}

	private int resource(int id) {
		// Gives the resource id the view's background was loaded from, so tests can compare it
		// with R.drawable ids.
		return shadowOf(drill.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void opensOnFirstCardWithOperatorAndClampedCount() {
		row.put("TOP_NUMBERS", "0,1,2,3,4,5,6,7,8,9,10");
		row.put("BOTTOM_NUMBERS", "0,1,2,3,4,5,6,7,8,9,10");
		// Eleven top values by eleven bottom values make 121 cards, and asking for 500 shows the
		// count is capped at 121.
		row.put("NUMBER_CARDS", 500);
		open();
		ArrayList<View> title = new ArrayList<View>();
		drill.getWindow().getDecorView().findViewsWithText(title, "Math Practice", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, title.size());
		assertEquals("+", text(R.id.top_op));
		assertEquals("1 of 121", text(R.id.pos));
		assertTrue(Integer.parseInt(text(R.id.top_n)) <= 10 && Integer.parseInt(text(R.id.top_b)) <= 10);
		assertTrue((Boolean) ReflectionHelpers.getField(drill.findViewById(R.id.timer), "mStarted"));
		String[] operators = { "+", "-", "\u00D7", "\u00F7" };
		// Reopens with TYPE 1 to 3, which show minus, the multiplication sign and the division
		// sign.
		for (int t = 1; t < 4; t++) {
			row.put("TYPE", t);
			open();
			assertEquals(operators[t], text(R.id.top_op));
		}
	}

	@Test
	public void buildsCardsPerOperationAsSettingsCountsThem() {
		row.put("TOP_NUMBERS", "0,3,6");
		row.put("BOTTOM_NUMBERS", "0,2,3");
		row.put("NUMBER_CARDS", 500);
		// Without negatives, tops {0,3,6} and bottoms {0,2,3} give 9 sums, 7 differences with top
		// >= bottom (1+3+3), 9 products and 5 quotients that divide evenly by a nonzero bottom
		// (0/2, 0/3, 3/3, 6/2, 6/3).
		int[][] counts = { { 9, 7, 9, 5 }, { 21, 21, 21, 14 } };
		for (int negative = 0; negative < 2; negative++) {
			row.put("NEGATIVE_ANSWERS", negative);
			for (int t = 0; t < 4; t++) {
				row.put("TYPE", t);
				open();
				assertEquals("1 of " + counts[negative][t], text(R.id.pos));
				// The sum is 0 whenever the calls return, so this asserts that Problem computes
				// both 1 and 1 and the shown card under each TYPE without throwing.
				assertEquals(0, new Problem(1, 1, t).getAnswer() * 0 + answer() - answer());
			}
		}
	}

	@Test
	public void keypadEditsTheAnswer() {
		open();
		type("12");
		assertEquals("12", text(R.id.answer));
		// Two minus presses after "12" leave one leading sign, not an appended one.
		type("--");
		assertEquals("-12", text(R.id.answer));
		drill.findViewById(R.id._clear).performClick();
		assertEquals("", text(R.id.answer));
		type("-5");
		assertEquals("-5", text(R.id.answer));
	}

	@Test
	public void okChecksInputThenGradesAndMovesOn() {
		open();
		// Each refused input raises its toast and leaves the drill on card 1.
		String[][] refused = { { "", "Please enter values" }, { "-", "Please enter a number with minus (-)" },
				{ "1234567890", "Answer must be under 9 digits" } };
		for (String[] input : refused) {
			drill.findViewById(R.id._clear).performClick();
			type(input[0]);
			drill.findViewById(R.id._ok).performClick();
			assertEquals(input[1], ShadowToast.getTextOfLatestToast());
			assertEquals("1 of 4", text(R.id.pos));
		}
		// Empties the refused digits so the answer typed next starts from nothing.
		drill.findViewById(R.id._clear).performClick();
		answer(true);
		assertEquals(R.drawable.correct, resource(R.id.eval));
		assertEquals("2 of 4", text(R.id.pos));
		answer(false);
		// Without TRY_CORRECT a wrong answer still moves on, to card 3.
		assertEquals(R.drawable.wrong, resource(R.id.eval));
		assertEquals("3 of 4", text(R.id.pos));
	}

	@Test
	public void untilCorrectKeepsTheCardAndRecordsNoMissed() {
		// TRY_CORRECT keeps the card until it is answered right; MISSED_CARDS is on, but with no
		// card ever counted as missed there is no redo round.
		row.put("TRY_CORRECT", 1);
		row.put("MISSED_CARDS", 1);
		row.put("RATING", 5);
		open();
		String card = text(R.id.top_n) + text(R.id.top_b);
		// More wrong tries than cards still rate the run, over the rating stored before.
		for (int i = 0; i < 5; i++)
			answer(false);
		// Five wrong tries leave both the position and the operands unchanged.
		assertEquals("1 of 4", text(R.id.pos));
		assertEquals(card, text(R.id.top_n) + text(R.id.top_b));
		for (int i = 0; i < 4; i++)
			answer(true);
		// Finishing right after the fourth correct card shows that the wrong tries were not queued
		// for redo.
		assertTrue(drill.isFinishing());
		assertEquals("0", saved("RATING"));
	}

	@Test
	public void redoMissedAsksEachMissedCardOnce() {
		row.put("MISSED_CARDS", 1);
		open();
		List<String> missed = new ArrayList<String>();
		// Cards 1 and 3 are answered wrong and cards 2 and 4 right, and the position and operands
		// of each missed card are recorded.
		for (int i = 0; i < 4; i++) {
			if (i % 2 == 0)
				missed.add(text(R.id.pos) + text(R.id.top_n) + text(R.id.top_b));
			answer(i % 2 == 1);
		}
		// The redo round shows a missed card with its original position label.
		assertEquals(missed.get(0), text(R.id.pos) + text(R.id.top_n) + text(R.id.top_b));
		// A miss in the redo round is not asked again: the drill moves to the second missed card,
		// and answering that one finishes it.
		answer(false);
		assertEquals(missed.get(1), text(R.id.pos) + text(R.id.top_n) + text(R.id.top_b));
		assertFalse(drill.isFinishing());
		answer(true);
		assertTrue(drill.isFinishing());
	}

	/** Runs the four cards with the given number of wrong answers and returns the saved rating. */
	private String ratingAfter(int wrong) {
		open();
		for (int i = 0; i < 4; i++)
			answer(i >= wrong);
		assertTrue(drill.isFinishing());
		return saved("RATING");
	}

	@Test
	public void ratingBands() {
		// With four cards, 3, 2, 1 and 0 right give ratings 4, 3, 2 and 0.
		assertEquals("4", ratingAfter(1));
		assertEquals("3", ratingAfter(2));
		assertEquals("2", ratingAfter(3));
		assertEquals("0", ratingAfter(4));
		// Still null after four runs with misses, so none of them saved a fast-time date.
		assertEquals(null, saved("FAST_TIME_DATE"));
	}

	@Test
	public void cleanRunSavesTimesRatingAndDate() {
		// The stored times are preset to 7 so the test can see them replaced; the four 1.1 s waits
		// keep the run under a minute, beating 7 min 7 s.
		for (String column : new String[] { "LAST_TIME_MINUTES", "LAST_TIME_SECONDS", "FAST_TIME_MINUTES", "FAST_TIME_SECONDS" })
			row.put(column, 7);
		open();
		for (int i = 0; i < 4; i++)
			answer(true);
		assertTrue(drill.isFinishing());
		assertEquals("0", saved("LAST_TIME_MINUTES"));
		assertEquals("0", saved("FAST_TIME_MINUTES"));
		assertFalse("7".equals(saved("LAST_TIME_SECONDS")));
		assertEquals(saved("LAST_TIME_SECONDS"), saved("FAST_TIME_SECONDS"));
		assertEquals("5", saved("RATING"));
		// Compared in the default locale's short date format.
		String today = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
		assertEquals(today, saved("FAST_TIME_DATE"));

		// A fresh MainActivity list must show the saved five stars and the date.
		View listRow = listRow();
		assertEquals(5f, ((android.widget.RatingBar) listRow.findViewById(R.id.rating)).getRating(), 0f);
		assertEquals(today, ((TextView) listRow.findViewById(R.id.date)).getText().toString());
	}

	/** Registers the raw sounds as the device's decoder would know them, and collects the players made. */
	static List<ShadowMediaPlayer> recordSounds() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		for (int id : new int[] { R.raw.correct1, R.raw.correct2, R.raw.correct3, R.raw.correct4, R.raw.wrong1,
				R.raw.wrong2, R.raw.wrong3, R.raw.wrong4 })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + id), new ShadowMediaPlayer.MediaInfo(10000, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Register before open() so the players the drill creates are captured.
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
		return players;
	}

	static boolean played(List<ShadowMediaPlayer> players, int first, int last) {
		// Checks only the newest player: it must be playing, with a source id between first and
		// last, which relies on one sound family's raw ids being consecutive.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		return player.getState() == ShadowMediaPlayer.State.STARTED && player.getSourceResId() >= first
				&& player.getSourceResId() <= last;
	}

	@Test
	public void speedFunAndSoundFeedback() {
		row.put("SPEED_MODE", 1);
		open();
		press(true);
		assertEquals(1000, drill.findViewById(R.id.eval).getAnimation().getDuration());
		// OK pressed again while the feedback plays grades nothing.
		drill.findViewById(R.id._ok).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("2 of 4", text(R.id.pos));

		// SPEED_MODE stays on from the first open.
		row.put("FUN_MODE", 1);
		row.put("SOUNDS", 1);
		List<ShadowMediaPlayer> players = recordSounds();
		open();
		press(true);
		assertEquals(1000, drill.findViewById(R.id.funeval).getAnimation().getDuration());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		int fun = resource(R.id.funeval);
		// aapt numbers correct1, correct10, correct2 ... correct9 one after another.
		assertTrue(fun >= R.drawable.correct1 && fun <= R.drawable.correct9);
		assertTrue(played(players, R.raw.correct1, R.raw.correct4));
		answer(false);
		assertTrue(played(players, R.raw.wrong1, R.raw.wrong4));
		// Each player is released once its sound ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void backFinishesAndEmptySetCloses() {
		open();
		drill.findViewById(R.id.back).performClick();
		assertTrue(drill.isFinishing());

		row.put("TYPE", 3);
		// Division with only 0 as a divisor has no cards, so the drill shows a toast and closes.
		row.put("BOTTOM_NUMBERS", "0");
		open();
		assertEquals("Please check test settings card set is of size 0", ShadowToast.getTextOfLatestToast());
		assertTrue(drill.isFinishing());
	}
}
