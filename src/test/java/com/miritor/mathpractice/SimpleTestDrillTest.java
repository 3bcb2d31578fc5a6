/*
 * Plays the multiple-choice drill SimpleTest through its four answer buttons. Each test fills the
 * settings through TestDrillTest.drillRow and adjusts some columns. open() then starts SimpleTest
 * as if from the list, using TestDrillTest.startFromList. Helpers read the shown card, rebuild its
 * answer with Problem for the current TYPE, and pick the right button or a wrong one. tap lets 2.1
 * seconds of main-looper time pass, so the feedback finishes and the next card or the end appears.
 * Results are read back through TestDrillTest.saved and the list row.
 */
package com.miritor.mathpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The multiple-choice drill, started from row 2 of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SimpleTestDrillTest {

	private static final int[] BUTTONS = { R.id.blue, R.id.yellow, R.id.green, R.id.red };
	private final ContentValues row = new ContentValues();
	private ActivityController<SimpleTest> controller;
	private SimpleTest drill;
	/**
	 * Kept in step with the row so that answer() applies the operation the drill shows; a missing
	 * TYPE counts as 0.
	 */
	private int type;

	@Before
	public void setUp() {
		TestDrillTest.drillRow(row, 1);
	}

	private void open() {
		type = row.containsKey("TYPE") ? row.getAsInteger("TYPE") : 0;
		controller = Robolectric.buildActivity(SimpleTest.class, TestDrillTest.startFromList(row)).setup();
		drill = controller.get();
	}

	private String text(int id) {
		return ((TextView) drill.findViewById(id)).getText().toString();
	}

	private String card() {
		return text(R.id.pos) + " " + text(R.id.top_n) + text(R.id.top_op) + text(R.id.top_b);
	}

	private long answer() {
		// The answer is rebuilt from the shown operands, so any card can be checked without
		// knowing the drill's order.
		return new Problem(Long.parseLong(text(R.id.top_n)), Long.parseLong(text(R.id.top_b)), type).getAnswer();
	}

	/** The four numbers on the buttons, checked to be different and to hold the answer. */
	private Set<Long> choices() {
		Set<Long> values = new HashSet<Long>();
		for (int id : BUTTONS)
			values.add(Long.parseLong(text(id)));
		// A duplicate value would shrink the set below 4.
		assertEquals(4, values.size());
		assertTrue(values.contains(answer()));
		return values;
	}

	/** The button that holds the answer, or the first that does not. */
	private View button(boolean right) {
		// Compares each button's value with the answer; asking for a wrong button returns the
		// first one whose value differs.
		for (int id : BUTTONS)
			if ((Long.parseLong(text(id)) == answer()) == right)
				return drill.findViewById(id);
		throw new AssertionError();
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void tap(boolean right) {
		button(right).performClick();
		// 2100 ms covers the 2000 ms feedback animation that fun mode plays, with some margin.
		idle(2100);
	}

	private int resource(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void opensWithFourChoices() {
		String[] operators = { "+", "-", "\u00D7", "\u00F7" };
		for (int t = 0; t < 4; t++) {
			row.put("TYPE", t);
			open();
			assertEquals(operators[t], text(R.id.top_op));
			assertTrue(text(R.id.pos).startsWith("1 of "));
			choices();
		}
		ArrayList<View> title = new ArrayList<View>();
		drill.getWindow().getDecorView().findViewsWithText(title, "Math Practice", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, title.size());
	}

	@Test
	public void answerShowsFeedbackPressedColourAndNextCard() {
		open();
		// Frames then come only as the clock moves, so the feedback can be seen while it plays.
		ShadowChoreographer.setPaused(true);
		View right = button(true);
		String shown = ((TextView) right).getText().toString();
		right.performClick();
		// After 20 ms the feedback already shows the correct image and the chosen value, but the
		// drill has not moved on.
		idle(20);
		assertEquals(R.drawable.correct, resource(drill.findViewById(R.id.eval)));
		assertEquals(shown, text(R.id.answer));
		int[] pressed = { R.drawable.answer_square_blue_onhover_click, R.drawable.answer_square_yellow_click,
				R.drawable.answer_square_green_click, R.drawable.answer_square_red_click };
		int index = java.util.Arrays.asList(R.id.blue, R.id.yellow, R.id.green, R.id.red).indexOf(right.getId());
		assertEquals(pressed[index], resource(right));
		// A tap while the feedback plays is ignored.
		button(false).performClick();
		ShadowChoreographer.setPaused(false);
		idle(2100);
		// Only the first tap counted: after the feedback the drill is on card 2 of 4, and all four
		// buttons are back to their normal backgrounds.
		assertEquals("2 of 4", text(R.id.pos));
		choices();
		int[] normal = { R.drawable.answer_square_blue, R.drawable.answer_square_yellow, R.drawable.answer_square_green,
				R.drawable.answer_square_red };
		for (int i = 0; i < 4; i++)
			assertEquals(normal[i], resource(drill.findViewById(BUTTONS[i])));

		// A wrong tap shows the wrong image and still moves on when TRY_CORRECT is off.
		tap(false);
		assertEquals(R.drawable.wrong, resource(drill.findViewById(R.id.eval)));
		assertEquals("3 of 4", text(R.id.pos));
		tap(true);
		tap(true);
		assertTrue(drill.isFinishing());
		// Three right answers out of four save rating 4; in resultsAreSavedAndShownInTheList, four
		// right give 5 and none give 0.
		assertEquals("4", TestDrillTest.saved("RATING"));
	}

	@Test
	public void untilCorrectKeepsTheCardAndRecordsNoMissed() {
		row.put("TRY_CORRECT", 1);
		row.put("MISSED_CARDS", 1);
		row.put("RATING", 5);
		open();
		String card = card();
		// More wrong taps than cards still rate the run, over the rating stored before.
		for (int i = 0; i < 5; i++)
			tap(false);
		// Until a right answer comes, the drill stays on the same card, position included.
		assertEquals(card, card());
		choices();
		for (int i = 0; i < 4; i++)
			tap(true);
		assertTrue(drill.isFinishing());
		assertEquals("0", TestDrillTest.saved("RATING"));
	}

	@Test
	public void redoMissedAsksEachMissedCardOnce() {
		row.put("MISSED_CARDS", 1);
		open();
		List<String> missed = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			// Cards 1 and 3 are answered wrong and become missed cards; cards 2 and 4 are answered
			// right.
			if (i % 2 == 0)
				missed.add(card());
			tap(i % 2 == 1);
		}
		assertEquals(missed.get(0), card());
		// The first missed card is answered wrong again but is not asked a third time: the second
		// missed card comes next.
		tap(false);
		assertEquals(missed.get(1), card());
		assertFalse(drill.isFinishing());
		tap(true);
		// The drill ends once both missed cards have been asked once.
		assertTrue(drill.isFinishing());
	}

	/** Opens a one-card set and redraws its choices many times, each time checking them. */
	private Set<Long> allChoices(int operation, String top, String bottom) {
		row.put("TYPE", operation);
		row.put("TOP_NUMBERS", top);
		row.put("BOTTOM_NUMBERS", bottom);
		open();
		Set<Long> seen = new HashSet<Long>();
		for (int i = 0; i < 40; i++) {
			seen.addAll(choices());
			// Pausing and resuming redraws the choices, so 40 rounds collect the values the drill
			// can produce for the single card.
			controller.pause().resume();
		}
		return seen;
	}

	@Test
	public void randomAnswersFollowTheOperation() {
		row.put("ADVANCED_RANDOM", 1);
		// Addition: the answer, the other side of 10 from double the answer, the double, a near value.
		Set<Long> ten = allChoices(0, "3", "7");
		// 3 + 7 = 10, so the double is 20, and the value on the other side of 10 from 20 is 0.
		assertTrue(ten.contains(0L) && ten.contains(20L));
		Set<Long> minusTen = allChoices(0, "-3", "-7");
		// Here the sum is -10, so the double is -20, and its mirror about -10 is 0.
		assertTrue(minusTen.contains(0L) && minusTen.contains(-20L));
		// Multiplication: the digits reversed, with one digit raised by 10 first.
		assertTrue(allChoices(2, "34", "1").contains(43L));
		assertTrue(allChoices(2, "7", "1").contains(71L));
		assertTrue(allChoices(2, "120", "1").contains(21L));
		assertTrue(allChoices(2, "-12", "1").contains(-21L));
		assertTrue(allChoices(2, "11", "1").contains(12L));
		// Subtraction keeps the near values.
		for (long choice : allChoices(1, "9", "4"))
			assertTrue(Math.abs(choice - 5) <= 4);
	}

	/**
	 * 0 + 0 = 0, and the near values never go below zero, so every choice falls between 0 and 4.
	 */
	@Test
	public void nearValuesOfZeroStayPositiveWithoutNegatives() {
		for (long choice : allChoices(0, "0", "0"))
			assertTrue(choice >= 0 && choice <= 4);
	}

	@Test
	public void resultsAreSavedAndShownInTheList() {
		open();
		for (int i = 0; i < 4; i++)
			tap(true);
		assertTrue(drill.isFinishing());
		assertEquals("5", TestDrillTest.saved("RATING"));
		assertEquals("0", TestDrillTest.saved("FAST_TIME_MINUTES"));
		String today = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
		// The date is saved in the default short date format and shown the same way in the list
		// row.
		assertEquals(today, TestDrillTest.saved("FAST_TIME_DATE"));
		assertEquals(today, ((TextView) TestDrillTest.listRow().findViewById(R.id.date)).getText().toString());

		open();
		for (int i = 0; i < 4; i++)
			tap(false);
		assertEquals("0", TestDrillTest.saved("RATING"));
	}

	@Test
	public void speedFunAndSoundFeedback() {
		row.put("SPEED_MODE", 1);
		open();
		button(true).performClick();
		// Speed mode cuts the feedback animation to 5 ms.
		assertEquals(5, drill.findViewById(R.id.eval).getAnimation().getDuration());
		idle(100);

		row.put("SPEED_MODE", 0);
		row.put("FUN_MODE", 1);
		row.put("SOUNDS", 1);
		List<ShadowMediaPlayer> players = TestDrillTest.recordSounds();
		open();
		button(true).performClick();
		// Fun mode plays a 2000 ms animation and then shows one of the correct1 to correct9
		// images.
		assertEquals(2000, drill.findViewById(R.id.funeval).getAnimation().getDuration());
		idle(2100);
		int fun = resource(drill.findViewById(R.id.funeval));
		assertTrue(fun >= R.drawable.correct1 && fun <= R.drawable.correct9);
		// With sounds on, a right answer plays one of the correct1 to correct4 sounds, and a wrong
		// answer one of the wrong1 to wrong4 sounds.
		assertTrue(TestDrillTest.played(players, R.raw.correct1, R.raw.correct4));
		tap(false);
		assertTrue(TestDrillTest.played(players, R.raw.wrong1, R.raw.wrong4));
	}

	@Test
	public void backFinishes() {
		open();
		drill.findViewById(R.id.back).performClick();
		assertTrue(drill.isFinishing());
		open();
		// Both the screen's back button and the system back key end the drill.
		drill.onBackPressed();
		assertTrue(drill.isFinishing());
	}
}
