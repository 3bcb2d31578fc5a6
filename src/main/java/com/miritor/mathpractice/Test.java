/*
 * Runs one timed practice session for the settings row chosen in AppUtils.selectedSettingsId.
 * onCreate opens the database, reads that row, builds every operand pair the options allow,
 * shuffles the pairs and shows the first card. The keypad edits the answer text, and OK grades it
 * against Problem.getAnswer, starting a fade whose end shows the card at index while canAnswer
 * blocks OK. After cardCount cards, missed cards may each be replayed once. saveResults then
 * writes the time and a 0 to 5 rating back to the row, and the closed interstitial or a direct
 * finish ends the screen.
 */
package com.miritor.mathpractice;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Test extends Activity {

    private TextView operatorText, topNumber, bottomNumber, answer, position;

    /**
     * Built by buildProblems and shuffled once; index and missedCards refer to positions in this
     * list.
     */
    private ArrayList<Problem> problems;

    /**
     * Position in problems of the card on screen; OK advances it, and during replays it jumps to
     * entries of missedCards.
     */
    private int index;
    /**
     * Positions of cards answered wrong in the first pass, recorded only when recordMissed is on,
     * tryCorrect is off and no replay has begun.
     */
    private ArrayList<Integer> missedCards;

    /**
     * evalImage shows the plain correct or wrong drawable; funEvalImage shows one of ten random
     * ones and is animated only in speed mode with funMode.
     */
    private ImageView evalImage;
    private ImageView funEvalImage;

    private ProgressDialog progressDialog;

    /**
     * retrying becomes true when replay of missed cards begins and is never cleared; the other
     * flags come from the settings row in loadSettings.
     */
    private boolean retrying = false, negativeAnswers, recordMissed, tryCorrect, funMode, soundsEnabled, speedMode;


    private SQLiteDatabase database;
    private Cursor cursor;

    /**
     * cardCount is NUMBER_CARDS capped at the number of built problems; wrongCount counts every
     * wrong OK, repeats included; retryIndex is -1 until the first replay.
     */
    private int cardCount, settingsId, wrongCount,retryIndex;
    /**
     * Cleared when a feedback animation starts and set again when it ends, so OK pressed while
     * the feedback plays grades nothing.
     */
    private boolean canAnswer = true;

    //Buttons
    private Button digitButton0, digitButton1, digitButton2, digitButton3, digitButton4,
            digitButton5, digitButton6, digitButton7, digitButton8, digitButton9, clearButton, okButton,
            minusButton;
    private Button backButton;


    //Performance Timer
    private Chronometer timer;
    /**
     * Wall-clock start that saveResults measures against; the Chronometer only displays time.
     */
    private long startTime;

    //Database
    private DatabaseHelper dbHelper;

    private SoundPlayer soundPlayer;

    /**
     * Shown at the end of saveResults; closing it finishes the activity.
     */
    InterstitialAd interstitialAd;

    /**
     * Resets progress counters, prepares the interstitial and starts loading it, then binds views.
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void initViews() {
        index = 0;
        wrongCount = 0;
        retryIndex = -1;


        interstitialAd = new InterstitialAd(this);

// set the ad unit ID
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Closing the ad ends the test screen, because saveResults shows the ad as its last step.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        requestAd();


        // Must be read before loadSettings, which queries this _id.
        settingsId = AppUtils.selectedSettingsId;
        topNumber = (TextView) findViewById(R.id.top_n);
        bottomNumber = (TextView) findViewById(R.id.top_b);
        operatorText = (TextView) findViewById(R.id.top_op);
        answer = (TextView) findViewById(R.id.answer);
        evalImage = (ImageView) findViewById(R.id.eval);
        position = (TextView) findViewById(R.id.pos);
        timer = (Chronometer) findViewById(R.id.timer);
        timer.setVisibility(View.VISIBLE);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        funEvalImage = (ImageView) findViewById(R.id.funeval);


        position.setVisibility(View.VISIBLE);


        digitButton0 = (Button) findViewById(R.id._0);
        digitButton1 = (Button) findViewById(R.id._1);

        digitButton2 = (Button) findViewById(R.id._2);

        digitButton3 = (Button) findViewById(R.id._3);

        digitButton4 = (Button) findViewById(R.id._4);

        digitButton5 = (Button) findViewById(R.id._5);

        digitButton6 = (Button) findViewById(R.id._6);

        digitButton7 = (Button) findViewById(R.id._7);

        digitButton8 = (Button) findViewById(R.id._8);

        digitButton9 = (Button) findViewById(R.id._9);

        clearButton = (Button) findViewById(R.id._clear);

        okButton = (Button) findViewById(R.id._ok);

        minusButton = (Button) findViewById(R.id._minus);
    }

    /**
     * A load failure is only logged; saveResults then finishes directly, because isLoaded stays
     * false.
     */
    private void requestAd() {

        try {
            // Create an ad request. Check logcat output for the hashed device ID to
            // get test ads on a physical device.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("TESTDEVICEJJ")
                    .build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            Log.d("ExceptionOnAdd", "" + e);
        }

    }


    /**
     * Fills the card views from problems[index] and clears the answer; the label counts against
     * cardCount, not the list size.
     */
    private void showProblem(int index) {

        // An empty card set finishes the activity; there is nothing to show
        if (index >= problems.size()) {
            return;
        }

        // Shown 1-based, e.g. index 0 of 12 cards reads "1 of 12".
        position.setText((index + 1) + " of " + cardCount);

        answer.setText("");
        topNumber.setText("" + problems.get(index).getFirstOperand());
        bottomNumber.setText("" + problems.get(index).getSecondOperand());

    }

    /**
     * Grades the answer text against problems[index], sets both feedback images, starts a feedback
     * animation and returns whether the answer matched. In speed mode the one-second fade runs on
     * the fun or plain image; otherwise the short fade runs on the plain image. The animation end
     * shows the card at index, so the OK handler's index change, made right after this returns,
     * decides which card appears next.
     */
    private boolean checkAnswer() {
        boolean correct;
        try {


            // The OK handler caps the answer at nine digits, so parseInt stays within int range.
            // Any exception lands in the catch, returns false and starts no animation.
            if (problems.get(index).getAnswer() == Integer.parseInt(answer.getText().toString())) {
                evalImage.setBackgroundResource(R.drawable.correct);
                funEvalImage.setBackgroundResource(AppUtils.randomCorrectImage());
                if (speedMode) {
                    if (funMode)
                        animateView(this, funEvalImage, true);
                    else
                        animateView(this, evalImage, true);
                } else {
                    animateEvaluation(this, true);
                }
                answer.setText(answer.getText());
                correct = true;
            } else {
                evalImage.setBackgroundResource(R.drawable.wrong);
                funEvalImage.setBackgroundResource(AppUtils.randomWrongImage());
                if (speedMode) {
                    if (funMode)
                        animateView(this, funEvalImage, false);
                    else
                        animateView(this, evalImage, false);

                } else {
                    animateEvaluation(this, false);
                }
                // Every wrong try counts, so with tryCorrect on, two wrong tries on one card add
                // 2.
                wrongCount++;
                // Only the first pass records, and only when wrong cards are to be replayed later
                // rather than retried in place.
                if (recordMissed && !tryCorrect && !retrying)
                    missedCards.add(index);

                answer.setText(answer.getText());
                correct = false;
            }
        } catch (Exception e) {
            correct = false;
            e.printStackTrace();
        }

        return correct;
    }

    /**
     * Closes the shared database before leaving; the isOpen check keeps the later close in
     * onDestroy from repeating it.
     */
    @Override
    public void finish() {
        if (database.isOpen())
            database.close();
        super.finish();
    }

    /**
     * Also closes the database when the activity is destroyed without finish, as on rotation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database.isOpen())
            database.close();
    }

    /**
     * Digit keys append to the trimmed answer, clear empties it, minus adds one leading sign, and
     * OK validates, grades and moves through the cards and replays.
     */
    private void setListeners() {


        digitButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim keeps a leftover space, such as the one animateEvaluation writes, out of
                // the number.
                answer.setText((answer.getText().toString().trim() + "0"));
            }
        });


        digitButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer.setText((answer.getText().toString().trim() + "1"));
            }
        });


        digitButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer.setText(answer.getText().toString().trim() + "2");
            }
        });


        digitButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer.setText(answer.getText().toString().trim() + "3");
            }
        });


        digitButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer.setText(answer.getText().toString().trim() + "4");
            }
        });


        digitButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer.setText(answer.getText().toString().trim() + "5");
            }
        });


        digitButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer.setText(answer.getText().toString().trim() + "6");
            }
        });


        digitButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer.setText(answer.getText().toString().trim() + "7");
            }
        });


        digitButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer.setText(answer.getText().toString().trim() + "8");
            }
        });


        digitButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer.setText(answer.getText().toString().trim() + "9");
            }
        });


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer.setText("");

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: empty, lone minus, more than nine digits, then grading.
                // Nine digits at most, e.g. -999999999, keeps Integer.parseInt in range.
                String value = answer.getText().toString().trim();
                if (value.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter values", Toast.LENGTH_SHORT).show();
                } else if (value.equalsIgnoreCase("-")) {
                    Toast.makeText(getApplicationContext(), "Please enter a number with minus (-)", Toast.LENGTH_SHORT).show();
                } else if (value.replace("-", "").length() > 9) {
                    Toast.makeText(getApplicationContext(), "Answer must be under 9 digits", Toast.LENGTH_LONG).show();
                } else if (canAnswer && (checkAnswer() || !tryCorrect)) {
                    // Advanced before the feedback animation ends, so onAnimationEnd shows the new
                    // card.
                    index++;
                    // Reached after the last of the first cardCount shuffled cards, or after each
                    // replayed card. Example: with 12 cards and positions 3 and 7 missed, the
                    // twelfth OK sets retryIndex to 0 and index to 3. The next OK sets retryIndex
                    // to 1 and index to 7, and the one after that finds 2 >= size and saves.
                    if (index > cardCount - 1 || retrying) {
                        if (missedCards.size() > 0 && recordMissed && !tryCorrect) {
                            retryIndex++;
                            if (retryIndex < missedCards.size()) {
                                retrying = true;
                                try {
                                    index = missedCards.get(retryIndex);
                                    answer.setText(answer.getText());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Every missed card has been replayed.
                                saveResults();
                            }

                        } else {
                            saveResults();
                        }
                    } else {
                        answer.setText(answer.getText());

                    }
                }
            }
        });


        // Adds a minus only at the front and only once; pressing it again does not remove it.
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty answer becomes a lone "-", which OK rejects until a digit follows.
                if (answer.getText().toString().trim().length() < 1) {
                    answer.setText("-");
                } else {
                    if (answer.getText().toString().trim().charAt(0) != '-')
                        answer.setText("-" + answer.getText().toString().trim());

                }
            }
        });
    }

    /**
     * Order matters: initViews needs the layout and sets settingsId, loadSettings reads that row
     * and builds problems, and the list is shuffled before the first card shows. The timer starts
     * last, after the listeners are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.test);
        setCustomTitle(R.layout.tsettitle);
        soundPlayer = new SoundPlayer(this);
        initViews();
        loadSettings();
        shuffleProblems();
        showProblem(index);
        setListeners();
        startTimer();

        // A separate banner ad in the layout, loaded with a plain request.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    /**
     * Opens a writable database that stays open for saveResults and reads the selected row by
     * COLUMN_NAMES positions, e.g. 9 is NUMBER_CARDS. The row must exist: with no row, moveToNext
     * returns false and the getInt calls throw.
     */
    private void loadSettings() {

        dbHelper = new DatabaseHelper(this);

        database = dbHelper.getWritableDatabase();

        cursor = database.query("settings", AppUtils.COLUMN_NAMES,
                " _id= " + settingsId, null, null, null, null);
        // The activity manages the cursor's lifecycle; buildProblems reads TYPE from this same
        // cursor field.
        startManagingCursor(cursor);
        cursor.moveToNext();
        // Flags are stored as 0 or 1; any value other than 1 counts as off.
        negativeAnswers = cursor.getInt(4) == 1;
        recordMissed = cursor.getInt(7) == 1;
        tryCorrect = cursor.getInt(8) == 1;
        soundsEnabled = cursor.getInt(18) == 1;
        funMode = cursor.getInt(20) == 1;
        speedMode = cursor.getInt(19) == 1;
        cardCount = cursor.getInt(9);
        // negativeAnswers and cardCount must already be set, because buildProblems reads the first
        // and caps the second.
        buildProblems(cursor.getString(2), cursor.getString(3));


        // TYPE picks the operator shown: 0 plus, 1 minus, 2 multiplication sign, 3 division sign;
        // other values leave the laid-out text.
        switch (cursor.getInt(1)) {

            case 0:
                operatorText.setText("+");
                break;
            case 1:
                operatorText.setText("-");
                break;
            case 2:
                operatorText.setText("\u00D7");
                break;
            case 3:
                operatorText.setText("\u00F7");
                break;
        }


    }


    /**
     * Speed-mode feedback: fades the given view in over one second and, when sounds are on, plays
     * a random correct or wrong sound at the start. At the end it re-enables OK and shows the card
     * at the current index. Returns the started animation.
     */
    public Animation animateView(Activity activity, View view, boolean correct) {


        Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);

        fadeIn.setDuration(1000);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationEnd(Animation animation) {
                canAnswer = true;
                // After the last answer, index may already be past the list.
                if (index < problems.size()) {
                    showProblem(index);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {


                if (soundsEnabled) {
                    if (correct) {
                        soundPlayer.playRandomCorrect();
                    } else {
                        soundPlayer.playRandomWrong();
                    }

                }


            }

        });


        canAnswer = false;
        view.startAnimation(fadeIn);
        return fadeIn;
    }


    /**
     * Non-speed feedback on the plain image, with the same sound and end handling as animateView,
     * but with a 5 ms fade and the answer set to one space before the next card shows.
     */
    public Animation animateEvaluation(Activity activity, boolean correct) {


        Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);

        fadeIn.setDuration(5);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                canAnswer = true;
                answer.setText(" ");
                if (index < problems.size()) {
                    showProblem(index);
                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

                if (soundsEnabled) {
                    if (correct) {
                        soundPlayer.playRandomCorrect();
                    } else {
                        soundPlayer.playRandomWrong();
                    }

                }

            }

        });


        canAnswer = false;
        evalImage.startAnimation(fadeIn);
        return fadeIn;
    }

    /**
     * Writes the last time, the rating and, for a run with no wrong tries, the fast time and date
     * into the selected row. It then shows the interstitial, or finishes at once when none is
     * loaded.
     */
    private void saveResults() {

        progressDialog = ProgressDialog.show(Test.this, "", "Saving test results", false);
        long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000;

        // Whole minutes and the remaining seconds, stored as LAST_TIME_MINUTES and
        // LAST_TIME_SECONDS. For example, 135 s gives 2 and 15.
        long minutes = elapsedSeconds / 60;
        long seconds = elapsedSeconds - 60 * minutes;


        // Columns 11 and 12 are LAST_TIME_MINUTES and LAST_TIME_SECONDS.
        saveSetting(11, minutes + "");
        saveSetting(12, seconds + "");

        // Wrong tries as a percent of cardCount: 3 wrong of 12 gives 25 and rating 4. Because
        // wrongCount counts repeats, it can pass 100, and then the rating is 0.
        float wrongPercent = (float) wrongCount / cardCount * 100;

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);


        // Only a run with no wrong tries writes the fast time and its date, and only when it beats
        // the stored fast time or none is stored.
        if (wrongPercent == 0) {
            saveSetting(16, 5);
            // Stored fast time in seconds, with NULL parts read as 0, so a row without a fast time
            // gives 0; 1 min 40 s gives 100.
            long fastTime = DatabaseUtils.longForQuery(database, "SELECT IFNULL(FAST_TIME_MINUTES,0)*60+IFNULL(FAST_TIME_SECONDS,0) FROM settings WHERE _id= ?", new String[]{"" + settingsId});
            if (fastTime == 0 || elapsedSeconds < fastTime) {
                saveSetting(14, minutes + "");
                saveSetting(15, seconds + "");
                saveSetting(17, dateFormat.format(new Date()));
            }
        }
        // Bands: above 0 up to 25% gives 4, up to 50% gives 3, up to 75% gives 2, up to 100% gives
        // 1. Exactly 100 matches both of the last two tests, and the later write of 0 wins.
        if (wrongPercent > 0 && wrongPercent <= 25) {
            saveSetting(16, 4);
        }
        if (wrongPercent > 25 && wrongPercent <= 50) {
            saveSetting(16, 3);
        }
        if (wrongPercent > 50 && wrongPercent <= 75) {
            saveSetting(16, 2);
        }
        if (wrongPercent > 75 && wrongPercent <= 100) {
            saveSetting(16, 1);
        }
        if (wrongPercent >= 100) {
            saveSetting(16, 0);
        }

        progressDialog.dismiss();

        // When the ad is loaded, closing it finishes through the listener; when it is not, finish
        // runs just below.
        interstitialAd.show();

        if (!interstitialAd.isLoaded())
            finish();

    }

    /**
     * Looks up the platform's internal title_container id by reflection, empties that container
     * and installs the given title layout. Any exception is swallowed, so the screen still opens.
     */
    private void setCustomTitle(int layoutResId) {
        try {
            Class<?> klazz = Class.forName("com.android.internal.R$id");
            Field field = klazz.getField("title_container");
            int titleResourceId = (Integer) field.get(null);

            ViewGroup parent = (ViewGroup) getWindow().findViewById(titleResourceId);
            parent.removeAllViews();
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutResId);
        } catch (Exception any) {
        }
    }

    /**
     * Builds the operand pairs from the comma lists topNumbers and bottomNumbers for the TYPE in the current cursor
     * row. Entries must be plain integers: Integer.parseInt throws on blanks or text, and nothing
     * here catches it.
     */
    private void buildProblems(String topNumbers, String bottomNumbers) {

        String[] topArray = topNumbers.split(",");
        String[] bottomArray = bottomNumbers.split(",");

        int[] topInt = new int[topArray.length];
        int[] bottomInt = new int[bottomArray.length];

        for (int i = 0; i < topArray.length; i++) {
            topInt[i] = Integer.parseInt(topArray[i]);
        }

        for (int i = 0; i < bottomArray.length; i++) {
            bottomInt[i] = Integer.parseInt(bottomArray[i]);
        }

        problems = new ArrayList<Problem>();

        // Addition and multiplication take every top by bottom pair; with negativeAnswers, three
        // more passes add the pairs with the top, the bottom and both negated, skipping zeros.
        // Example: tops 0..2 and bottoms 0..2 give 9 pairs plus 4 per sign pass, 21 in all.
        if (cursor.getInt(1) == 0 || cursor.getInt(1) == 2) {

            for (int i = 0; i < topInt.length; i++) {
                for (int j = 0; j < bottomInt.length; j++) {
                    problems.add(new Problem(topInt[i], bottomInt[j], cursor.getInt(1)));
                }
            }

            if (negativeAnswers) {
                for (int i = 0; i < topInt.length; i++) {
                    for (int j = 0; j < bottomInt.length; j++) {


                        if (topInt[i] != 0 && bottomInt[j] != 0)
                            problems.add(new Problem(-topInt[i], bottomInt[j], cursor.getInt(1)));


                    }

                }
            }
            if (negativeAnswers) {
                for (int i = 0; i < topInt.length; i++) {
                    for (int j = 0; j < bottomInt.length; j++) {

                        if (topInt[i] != 0 && bottomInt[j] != 0)
                            problems.add(new Problem(topInt[i], -bottomInt[j], cursor.getInt(1)));

                    }

                }
            }
            if (negativeAnswers) {

                for (int i = 0; i < topInt.length; i++) {
                    for (int j = 0; j < bottomInt.length; j++) {
                        if (topInt[i] != 0 && bottomInt[j] != 0)
                            problems.add(new Problem(-topInt[i], -bottomInt[j], cursor.getInt(1)));

                    }

                }
            }


        }
        // Subtraction keeps a pair with a negative difference only when negativeAnswers is on, so
        // 3-5 is dropped when it is off. The three sign passes match those above.
        if (cursor.getInt(1) == 1) {

            for (int i = 0; i < topInt.length; i++) {
                for (int j = 0; j < bottomInt.length; j++) {
                    if ((topInt[i] - bottomInt[j]) < 0 && negativeAnswers)
                        problems.add(new Problem(topInt[i], bottomInt[j], cursor.getInt(1)));
                    else if ((topInt[i] - bottomInt[j]) >= 0)
                        problems.add(new Problem(topInt[i], bottomInt[j], cursor.getInt(1)));

                }
            }


            if (negativeAnswers) {
                for (int i = 0; i < topInt.length; i++) {
                    for (int j = 0; j < bottomInt.length; j++) {


                        if (topInt[i] != 0 && bottomInt[j] != 0)
                            problems.add(new Problem(-topInt[i], bottomInt[j], cursor.getInt(1)));


                    }

                }
            }
            if (negativeAnswers) {
                for (int i = 0; i < topInt.length; i++) {
                    for (int j = 0; j < bottomInt.length; j++) {

                        if (topInt[i] != 0 && bottomInt[j] != 0)
                            problems.add(new Problem(topInt[i], -bottomInt[j], cursor.getInt(1)));

                    }

                }
            }
            if (negativeAnswers) {

                for (int i = 0; i < topInt.length; i++) {
                    for (int j = 0; j < bottomInt.length; j++) {
                        if (topInt[i] != 0 && bottomInt[j] != 0)
                            problems.add(new Problem(-topInt[i], -bottomInt[j], cursor.getInt(1)));

                    }

                }
            }
        }
        // Division keeps only pairs whose top is an exact multiple of a nonzero bottom, e.g. 8÷4
        // but not 6÷4, so answers are whole. 0÷b is kept in the first pass but skipped in the sign
        // passes.
        if (cursor.getInt(1) == 3) {

            for (int i = 0; i < topInt.length; i++) {
                for (int j = 0; j < bottomInt.length; j++) {
                    if (bottomInt[j] != 0 && topInt[i] % bottomInt[j] == 0)
                        problems.add(new Problem(topInt[i], bottomInt[j], cursor.getInt(1)));

                }
            }

            if (negativeAnswers) {
                for (int i = 0; i < topInt.length; i++) {
                    for (int j = 0; j < bottomInt.length; j++) {
                        if (topInt[i] != 0 && bottomInt[j] != 0 && topInt[i] % bottomInt[j] == 0)
                            problems.add(new Problem(-topInt[i], bottomInt[j], cursor.getInt(1)));

                    }

                }
            }
            if (negativeAnswers) {

                for (int i = 0; i < topInt.length; i++) {
                    for (int j = 0; j < bottomInt.length; j++) {
                        if (topInt[i] != 0 && bottomInt[j] != 0 && topInt[i] % bottomInt[j] == 0)
                            problems.add(new Problem(topInt[i], -bottomInt[j], cursor.getInt(1)));

                    }

                }
            }
            if (negativeAnswers) {

                for (int i = 0; i < topInt.length; i++) {
                    for (int j = 0; j < bottomInt.length; j++) {
                        if (topInt[i] != 0 && bottomInt[j] != 0 && topInt[i] % bottomInt[j] == 0)
                            problems.add(new Problem(-topInt[i], -bottomInt[j], cursor.getInt(1)));

                    }

                }
            }
        }
        // Caps cardCount at the set size, so the position label and the end check use the real
        // count.
        if (problems.size() < cardCount)
            cardCount = problems.size();
        // finish does not return from onCreate, so the remaining setup steps still run on the
        // empty list.
        if (problems.size() == 0) {
            Toast.makeText(this, "Please check test settings card set is of size 0", Toast.LENGTH_LONG).show();
            finish();
        }
        // Starts empty for each build.
        missedCards = new ArrayList<Integer>();


    }

    /**
     * Shuffles in place once, so replays and the position label use the same order for the whole
     * session.
     */
    private void shuffleProblems() {
        Collections.shuffle(problems);
    }

    /**
     * Starts the on-screen Chronometer and records the wall-clock start that saveResults
     * subtracts.
     */
    private void startTimer() {
        timer.start();
        startTime = System.currentTimeMillis();
    }

    /**
     * Updates one column of the selected row, picked by its position in COLUMN_NAMES; 16 is
     * RATING.
     */
    private void saveSetting(int column, int value) {

        ContentValues cv = new ContentValues();

        cv.put(AppUtils.COLUMN_NAMES[column], value);

        database.update("settings", cv, " _id= " + settingsId, null);

    }


    /**
     * String overload, used for times and the date; SQLite's INTEGER affinity stores numeric text
     * such as "15" as an integer.
     */
    private void saveSetting(int column, String value) {

        ContentValues cv = new ContentValues();

        cv.put(AppUtils.COLUMN_NAMES[column], value);

        database.update("settings", cv, " _id= " + settingsId, null);

    }


}
