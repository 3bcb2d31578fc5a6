/*
 * Runs one timed multiple-choice arithmetic test. onCreate reads one settings row from SQLite,
 * builds problems from the operand pairs of its two comma-separated lists, shuffles them and shows
 * them one at a time on four colored answer buttons. A tap counts only while canAnswer is true:
 * checkAnswer grades it and starts the feedback animations, the click handler moves problemIndex,
 * and the end of the animation shows the problem at that index and allows tapping again. Wrong
 * answers can be queued in wrongIndices and replayed after the last problem. saveResultsAndFinish
 * then writes the time, grade and best time back to the same row and shows an interstitial ad, and
 * closing that ad finishes the activity.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

public class SimpleTest extends Activity{
	/**
	 * Flags read from the settings row in loadSettings; each is true only when its column holds 1,
	 * and none changes during the test.
	 */
	private boolean  negativesAllowed, retryWrongEnabled, mustAnswerCorrectly, soundEnabled,
					showFunEval,textFeedback, useTypedDistractors ;
	private SQLiteDatabase db;
	private Cursor cursor;
	private DatabaseHelper databaseHelper;
	/**
	 * problemCount is the test length, lowered to the number of generated problems if needed;
	 * problemIndex points into the shuffled problems list and is also set to replayed positions;
	 * lastButtonIndex 1 to 4 gives the color of lastButton, and 0 means none.
	 */
	private int problemCount,problemIndex=0,operationType,settingsId,wrongCount=0,lastButtonIndex;
	private TextView operatorText,  answerText,firstOperandText, secondOperandText, posText, timerText;
	private ImageView evalImage,funEvalImage;
	private Button backButton,blueButton,yellowButton,greenButton,redButton,lastButton;
	private Chronometer timer;
	private ArrayList<Problem> problems;
	/**
	 * Positions in problems answered wrongly on the first pass, in order, replayed after the last
	 * problem when retries are on.
	 */
	private ArrayList<Integer> wrongIndices;
	/**
	 * Start time in milliseconds; the stored results are computed from this value, not read from
	 * the Chronometer.
	 */
	private long startTime;
	/**
	 * Index into wrongIndices of the replayed problem; starting at -1 lets the first increment
	 * select entry 0.
	 */
	private int retryPosition = -1;
	/**
	 * Set once replaying begins; it stops new misses from being queued and sends every later tap
	 * into the replay branch.
	 */
	private boolean retrying = false;
	/**
	 * Cleared on each tap and set again only when the feedback animation ends, so taps during
	 * feedback are ignored and a problem is never graded twice.
	 */
	private boolean canAnswer = true;
	private SoundPlayer soundPlayer;
	InterstitialAd interstitialAd;
	/**
	 * Requests the interstitial shown at the end of the test; any failure is swallowed, and
	 * saveResultsAndFinish finishes on its own when isLoaded reports no ad.
	 */
	private void loadAd() {
		try{
		    AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice("TESTDEVICEJJ")
	        .build();
		    interstitialAd.loadAd(adRequest);
		}catch(Exception ex){

		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
	    return super.onCreateDialog(id);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The hardware volume keys act on the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.simpletest);
		setCustomTitle(R.layout.tsettitle);		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest ar = new AdRequest.Builder().build();
	    mAdView.loadAd(ar);		
	    // Order matters: initViews sets settingsId, finds operatorText and creates the problems
	    // list, and loadSettings uses all three; the list must be filled before it is shuffled and
	    // the first problem shown. Any exception is only printed, and the screen stays partly set
	    // up.
	    try{
		soundPlayer=new SoundPlayer(this);
		initViews();
		loadSettings();
		shuffleProblems();
		showProblem(problemIndex);
		startTimer();
	    }
	    catch(Exception ex){
	    	ex.printStackTrace();
	    }
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first problem is drawn again with new
		// choices; problems stays null only when setup failed before initViews.
		if(problems!=null){
			if(problemIndex<problems.size()){
				showProblem(problemIndex);
			}
			else{
				saveResultsAndFinish();
			}
		}
	}
	@Override 
	protected void onDestroy(){
		super.onDestroy();
		cursor.close();
		db.close();
	}
	/**
	 * Starts the visible Chronometer and records startTime for saveResultsAndFinish.
	 */
	private void startTimer(){

		timer.start();
		startTime = System.currentTimeMillis();
	}
	@Override 
	public void onBackPressed(){
		// Leaves without saving results; the finish override closes the database.
		super.onBackPressed();
		this.finish();
	}
	/**
	 * Finds the platform's internal title container id by reflection, empties that container and
	 * installs the given layout as the custom title; if any step throws, the exception is dropped
	 * and the layout is not installed.
	 */
	private void setCustomTitle(int layoutResId){
		 try {
	            int titleId = (Integer) Class.forName("com.android.internal.R$id")
	                .getField("title_container").get(null);

	            ViewGroup holder = (ViewGroup)getWindow().findViewById(titleId);
	            holder.removeAllViews();

	            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutResId);
	        } catch (Exception e) {
	        }
		
	}
	private void initViews() {
		problems=new ArrayList<Problem>();
		wrongIndices = new ArrayList<Integer>();
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// Closing the interstitial is what finishes the activity after results are saved.
		interstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed(){
				finish();
			}
			@Override
			public void onAdOpened(){
				super.onAdOpened();
			}
		});
		loadAd();
		timer=(Chronometer)findViewById(R.id.timer);
		timer.setVisibility(View.VISIBLE);
		// Must be set here, before loadSettings queries the row with this id.
		settingsId=AppUtils.selectedSettingsId;
		// A placeholder target with index 0, so animateButtonPress matches no color case until a
		// real button is tapped.
		lastButton = new Button(this);
		lastButtonIndex  =0;
		firstOperandText=(TextView)findViewById(R.id.top_n);
		secondOperandText=(TextView)findViewById(R.id.top_b);
		operatorText=(TextView)findViewById(R.id.top_op);
		answerText=(TextView)findViewById(R.id.answer);

		posText=(TextView)findViewById(R.id.pos);
		timerText = (TextView)findViewById(R.id.timer);
		evalImage=(ImageView)findViewById(R.id.eval);
		funEvalImage=(ImageView)findViewById(R.id.funeval);
		backButton =(Button)findViewById(R.id.back);
		// Leaves without saving results.
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		posText.setVisibility(View.VISIBLE);
		timerText.setVisibility(View.VISIBLE);
		blueButton=(Button)findViewById(R.id.blue);
		yellowButton=(Button)findViewById(R.id.yellow);
		greenButton=(Button)findViewById(R.id.green);
		redButton=(Button)findViewById(R.id.red);
		// The four click handlers differ only in the button checked and the color index 1 to 4.
		blueButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(canAnswer){
					canAnswer =  false;
					lastButton=(Button) v;
					lastButtonIndex = 1;
					// Moves on after a correct answer, or after any answer when
					// mustAnswerCorrectly is off; otherwise problemIndex stays and the animation
					// end redraws the same problem with new choices.
					if(checkAnswer(blueButton)||!mustAnswerCorrectly){
						problemIndex++;
						// Normal progress: the new index is still inside the test and no replay
						// has begun, so the animation started by checkAnswer will show it.
						if(problemIndex<=problemCount-1 && !retrying){
							answerText.setText(answerText.getText());
						}
						else if(wrongIndices.size()>0 && retryWrongEnabled && !mustAnswerCorrectly ){
							// Example: 5 problems, misses at 1 and 3. After index 4, problemIndex
							// is 5 and entry 0 gives index 1. The next tap comes here again
							// because retrying is set and gives index 3. The tap after that finds
							// retryPosition 2 equal to the size and saves.
							retryPosition++;
							if(retryPosition<wrongIndices.size()){
								retrying = true;
								try{
									// Replaces the increment above with the stored position of the
									// next missed problem.
									problemIndex = wrongIndices.get(retryPosition);
									answerText.setText(answerText.getText());
								}
								catch(Exception ex){
									ex.printStackTrace();
								}

							}
							else{
								saveResultsAndFinish();
							}

						}
						else{
							// The test is over and there is nothing to replay.
							saveResultsAndFinish();
						}
					}
				}
			}
		});
		// Same flow as the blue handler, with color index 2.
		yellowButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(canAnswer){
					canAnswer =  false;
					lastButton = (Button) v;
					lastButtonIndex=2;
					if(checkAnswer(yellowButton)||!mustAnswerCorrectly){
						problemIndex++;
						if(problemIndex<=problemCount-1&& !retrying){
							answerText.setText(answerText.getText());
						}
						else if(wrongIndices.size()>0 && retryWrongEnabled && !mustAnswerCorrectly){
							retryPosition++;
							if(retryPosition<wrongIndices.size()){
								retrying = true;
								try{
									problemIndex = wrongIndices.get(retryPosition);
									answerText.setText(answerText.getText());
								}
								catch(Exception ex){
									ex.printStackTrace();
								}

							}
							else{
								saveResultsAndFinish();
							}
						}
						else{
							saveResultsAndFinish();
						}
					}
				}
			}
		});
		// Same flow as the blue handler, with color index 3.
		greenButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(canAnswer){
					canAnswer =  false;
					lastButton = (Button) v;
					lastButtonIndex =3;
					if(checkAnswer(greenButton)||!mustAnswerCorrectly){
						problemIndex++;
						if(problemIndex<=problemCount-1&& !retrying){
							answerText.setText(answerText.getText());
						}
						else if(wrongIndices.size()>0 && retryWrongEnabled && !mustAnswerCorrectly){
							retryPosition++;
							if(retryPosition<wrongIndices.size()){
								retrying = true;
								try{
									problemIndex = wrongIndices.get(retryPosition);
									answerText.setText(answerText.getText());
								}
								catch(Exception ex){
									ex.printStackTrace();
								}

							}
							else{
								saveResultsAndFinish();
							}
						}
						else{
							saveResultsAndFinish();
						}
					}
				}
			}
		});
		// Same flow as the blue handler, with color index 4.
		redButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(canAnswer){
					canAnswer =  false;

					lastButton = (Button) v;
					lastButtonIndex = 4;
					if(checkAnswer(redButton)||!mustAnswerCorrectly){
						problemIndex++;
						if(problemIndex<=problemCount-1&& !retrying){
							answerText.setText(answerText.getText());
						}
						else if(wrongIndices.size()>0 && retryWrongEnabled && !mustAnswerCorrectly){
							retryPosition++;
							if(retryPosition<wrongIndices.size()){
								retrying = true;
								try{
									problemIndex = wrongIndices.get(retryPosition);
									answerText.setText(answerText.getText());
								}
								catch(Exception ex){
									ex.printStackTrace();
								}

							}
							else{
								saveResultsAndFinish();
							}
						}
						else{
							saveResultsAndFinish();
						}
					}
				}
			}
		});
		
	}
	private void saveResultsAndFinish(){
		// The dialog is shown and dismissed within this one call.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "Saving test results", false);

		// Elapsed whole seconds are split into minutes and seconds: 135 s gives 2 and 15.
		long answerTime = (System.currentTimeMillis() - startTime)/1000;
		long minutes = answerTime/60;
		long seconds = answerTime - minutes*60;

		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		// Columns 11 and 12 store this run's minutes and seconds as text.
		updateSetting(11,minutes+"");
		updateSetting(12,seconds+"");

		// Float division keeps the fraction: 1 wrong of 3 gives about 33.3, which falls in the 25
		// to 50 band and stores 3. wrongCount counts every wrong tap, replays included.
		float wrongPercent = (float)wrongCount/problemCount*100;
		// Best time and date are written only on a run with no wrong answers, and only when it beats
		// the stored best time or none is stored.
		if(wrongPercent==0){
			// Grade 5 is stored for a perfect run.
			updateSetting(16,5);
			// IFNULL reads missing parts as 0, and a total of 0 is how "none stored" is
			// recognized.
			long bestTime = DatabaseUtils.longForQuery(db, "SELECT IFNULL(FAST_TIME_MINUTES,0)*60+IFNULL(FAST_TIME_SECONDS,0) FROM settings WHERE _id= ?", new String[]{""+settingsId});
			if(bestTime==0||answerTime<bestTime){
				updateSetting(14, minutes+"");
				updateSetting(15, seconds+"");
				updateSetting(17, df.format(new Date()));
			}
		}
		// Each further quarter of wrong answers lowers the grade by one: up to 25 percent stores
		// 4, then 3, 2 and 1.
		if(wrongPercent>0&& wrongPercent<=25)
			updateSetting(16,4);
		if(wrongPercent>25&& wrongPercent<=50)
			updateSetting(16,3);
		if(wrongPercent>50&& wrongPercent<=75)
			updateSetting(16,2);
		if(wrongPercent>75&& wrongPercent<=100)
			updateSetting(16,1);
		// This must come after the range above. That range also matches 100 and stores 1, and this
		// line overwrites it with 0. Repeated wrong taps can pass 100, which also stores 0.
		if(wrongPercent>=100)
			updateSetting(16,0);
		dlg.dismiss();
		//show ad and then finish activity
		interstitialAd.show();

		// When the ad is showing, its onAdClosed listener finishes the activity once the ad
		// closes.
		if(!interstitialAd.isLoaded()){
			//ad did not load, finish activity
			finish();
		}

	}
	/**
	 * Writes one value into the column named by COLUMN_NAMES[index] of this test's settings row;
	 * loadSettings reads the cursor with the same indices.
	 */
	private void updateSetting(int index, int param){
		ContentValues values = new ContentValues();
		values.put(AppUtils.COLUMN_NAMES[index], param);
		db.update("settings", values, " _id= "+settingsId, null);
	}	
	/**
	 * Same as the int overload, for text values such as times and the date.
	 */
	private void updateSetting(int index, String param){
		ContentValues values = new ContentValues();
		values.put(AppUtils.COLUMN_NAMES[index], param);
		db.update("settings", values, " _id= "+settingsId, null);
	}
	/**
	 * Opens the writable database and reads this test's settings row; the projection is
	 * COLUMN_NAMES, so each cursor index matches an updateSetting index.
	 */
	private void loadSettings() {
		databaseHelper=new DatabaseHelper(this);
		db=databaseHelper.getWritableDatabase();
		cursor = db.query("settings", AppUtils.COLUMN_NAMES, " _id= "+settingsId, null, null, null, null);
		// Hands the cursor to the activity so that its lifecycle manages it.
		startManagingCursor(cursor);
		// Assumes the row exists; with an empty cursor the reads below throw, and onCreate only
		// prints the exception.
		cursor.moveToFirst();
		negativesAllowed=cursor.getInt(4)==1;
		retryWrongEnabled=cursor.getInt(7)==1;
		mustAnswerCorrectly=cursor.getInt(8)==1;
		soundEnabled=cursor.getInt(18)==1;
		showFunEval=cursor.getInt(20)==1;
		textFeedback=cursor.getInt(19)==1;
		useTypedDistractors=cursor.getInt(21)==1;
		// Read before loadProblems, which can lower it.
		problemCount=cursor.getInt(9);
		operationType=cursor.getInt(1);
		// Columns 2 and 3 hold the comma-separated operand lists; negativesAllowed must already be
		// set because loadProblems depends on it.
		loadProblems(cursor.getString(2), cursor.getString(3));
		// Operation codes 0 to 3 show the signs +, -, × and ÷.
		switch(cursor.getInt(1)){
		case 0:operatorText.setText("+");break;
		case 1:operatorText.setText("-");break;
		case 2:operatorText.setText("\u00D7");break;
		case 3:operatorText.setText("\u00F7");break;
		}
	}
	private void showProblem(int index) {
		// Shows a 1-based position: index 0 of 10 reads "1 of 10".
		posText.setText((index+1)+" of "+problemCount);
		answerText.setText("");
		Random random=new Random();
		// Picks which of the four buttons receives the correct answer.
		int rand=random.nextInt(4);
		int answer=(int)problems.get(index).getAnswer();
		firstOperandText.setText(problems.get(index).getFirstOperand()+"");
		secondOperandText.setText(problems.get(index).getSecondOperand()+"");
		int[] choices;
		if(useTypedDistractors){
			choices=buildTypedChoices(answer);
		}
		else{
			choices=buildRandomChoices(answer);			
		}
		blueButton.setText(choices[0]+"");
		yellowButton.setText(choices[1]+"");
		greenButton.setText(choices[2]+"");
		redButton.setText(choices[3]+"");
		// Typed choices for addition and multiplication already contain the answer and are
		// shuffled, so nothing is overwritten. Every other case comes from buildRandomChoices,
		// which leaves the answer out, so one distractor is replaced by it here.
		if(!useTypedDistractors || operationType==1 || operationType==3){
			switch(rand){
			case 0:
				blueButton.setText(answer+"");
				break;
			case 1:
				yellowButton.setText(answer+"");
				break;
			case 2:
				greenButton.setText(answer+"");
				break;
			case 3:
				redButton.setText(answer+"");
				break;
			}
		}
		
	}


	/**
	 * Builds typical-slip distractors. For addition and multiplication the answer stays in the
	 * array and AppUtils.shuffleArray shuffles it; other operations fall back to
	 * buildRandomChoices. Starting every slot at the answer makes each loop below run at least
	 * once.
	 */
	private int[] buildTypedChoices(int answer) {
		int[] choices=new int[4];
		choices[0]=answer;
		choices[1]=answer;
		choices[2]=answer;
		choices[3]=answer;
		Log.d("set", "type "+operationType);
		Log.d("set", "seed "+answer);

		if(operationType==0){
			// choices[2] is always double the answer, so choices[1] must not be it either: for 10
			// that leaves 0 rather than 20.
			while(choices[1]==answer||choices[1]==answer*2){
				// Adds or subtracts 10: for 37 this gives 47 or 27.
				int r=new Random().nextInt(2)==1? 10 : -10;
				choices[1]=answer+r;
			}
			// Runs once: the doubled answer, or -1 when the answer is 0, because doubling 0 gives
			// 0 again.
			while(choices[2]==answer||choices[2]==choices[1]){
				choices[2]=answer*2;
				if(answer==0)
					choices[2]=-1;
			}
			// Within 4 of the answer and different from the other three; with negatives off, a
			// negative value is flipped to positive.
			while(choices[3]==answer||choices[3]==choices[1]||choices[3]==choices[2]){
				if(new Random().nextInt()%2==0)
					choices[3]=answer+new Random().nextInt(5);
				else
					choices[3]=answer-new Random().nextInt(5);
				if (!negativesAllowed && choices[3]<0){
					choices[3] = -choices[3];
				}
			}
			choices=AppUtils.shuffleArray(choices);
			return choices;
		}
		if(operationType==2){
			// The answer with its digits reversed: 24 gives 42.
			while(choices[1]==answer){
				choices[1]=reverseDigits(answer);
				// An answer that reads the same reversed, such as 11 or 121, takes its neighbour.
				if(choices[1]==answer)
					choices[1]=answer+1;
			}
			// Adds or subtracts 10 from the answer.
			while(choices[2]==answer||choices[2]==choices[1]){
				int r=new Random().nextInt()%2 == 0? 10 : -10;
				choices[2]=answer+r;
			}
			// Same rule as the last addition slot.
			while(choices[3]==answer||choices[3]==choices[1]||choices[3]==choices[2]){
				if(new Random().nextInt()%2==0)
					choices[3]=answer+new Random().nextInt(5);
				else
					choices[3]=answer-new Random().nextInt(5);
				if (!negativesAllowed && choices[3]<0){
					choices[3] = -choices[3];
				}
			}
			choices=AppUtils.shuffleArray(choices);
			return choices;
		}

		// Subtraction and division get nearby random values without the answer, and showProblem
		// places the answer among them.
		choices = buildRandomChoices(answer);

		return choices;

	}



	/**
	 * Reverses the decimal digits as text. A single digit is first raised by 10, so 7 becomes 17
	 * and then 71; a one-digit negative also gets 10 added, so -5 becomes 5 and returns 5.
	 * Otherwise a leading minus ends up last and is moved back: -12 gives "21-" and then -21.
	 * Leading zeros are lost when parsing: 120 gives 21.
	 */
	private int reverseDigits(int number) {
		String mystr=Integer.toString(number);
		if(mystr.length()==1){
			number=number+10;
			mystr=Integer.toString(number);
		}
		if(mystr.length()==2&&mystr.contains("-")){
			number=number+10;
			mystr=Integer.toString(number);
		}
		int count=mystr.length()-1;
		String temp="";
		for(int x=count;x>-1;x--){
			temp+=mystr.charAt(x);
		}
		if(temp.contains("-")){
			temp=temp.replace("-", "");
			temp="-"+temp;
		}
		return Integer.valueOf(temp);
	}

	/**
	 * Fills four distinct values, each within 4 of the answer and never equal to it; with
	 * negatives off, a negative candidate is replaced by its absolute value. For answer 0 with
	 * negatives off, only 1 to 4 remain, which is still exactly enough for four slots.
	 */
	private int[] buildRandomChoices(int answer) {
		int[] choices=new int[4];
		// nextInt() can be negative, so % 2 gives 0 for even values and 1 or -1 for odd ones; the
		// test only chooses a direction.
		if(new Random().nextInt()%2==0){
			choices[0]=answer+new Random().nextInt(5);
		}
		else{
			choices[0]=answer-new Random().nextInt(5);
		}
		if (!negativesAllowed && choices[0]<0){
			choices[0] = -choices[0];
		}
		// Draws again until the value differs from the answer; each later slot must also differ
		// from every earlier slot.
		while(choices[0]==answer){
			if(new Random().nextInt()%2==0){
				choices[0]=answer+new Random().nextInt(5);
			}
			else{
				choices[0]=answer-new Random().nextInt(5);
			}
			if (!negativesAllowed && choices[0]<0){
				choices[0] = -choices[0];
			}
		}
		if(new Random().nextInt()%2==0){
			choices[1]=answer+new Random().nextInt(5);
		}
		else{
			choices[1]=answer-new Random().nextInt(5);
		}
		if (!negativesAllowed && choices[1]<0){
			choices[1] = -choices[1];
		}
		while(choices[1]==answer|| choices[1]==choices[0]){
			if(new Random().nextInt()%2==0){
				choices[1]=answer+new Random().nextInt(5);
			}
			else{
				choices[1]=answer-new Random().nextInt(5);
			}
			if (!negativesAllowed && choices[1]<0){
				choices[1] = -choices[1];
			}
		}
		if(new Random().nextInt()%2==0){
			choices[2]=answer+new Random().nextInt(5);
		}
		else{
			choices[2]=answer-new Random().nextInt(5);
		}
		if (!negativesAllowed && choices[2]<0){
			choices[2] = -choices[2];
		}
		while(choices[2]==answer|| choices[2]==choices[0] || choices[2]==choices[1]){
			if(new Random().nextInt()%2==0){
				choices[2]=answer+new Random().nextInt(5);
			}
			else{
				choices[2]=answer-new Random().nextInt(5);
			}
			if (!negativesAllowed && choices[2]<0){
				choices[2] = -choices[2];
			}
		}
		if(new Random().nextInt()%2==0){
			choices[3]=answer+new Random().nextInt(5);
		}
		else{
			choices[3]=answer-new Random().nextInt(5);
		}
		if (!negativesAllowed && choices[3]<0){
			choices[3] = -choices[3];
		}
		while(choices[3]==answer|| choices[3]==choices[0]||choices[3]==choices[1]||choices[3]==choices[2]){
			if(new Random().nextInt()%2==0){
				choices[3]=answer+new Random().nextInt(5);
			}
			else{
				choices[3]=answer-new Random().nextInt(5);
			}
			if (!negativesAllowed && choices[3]<0){
				choices[3] = -choices[3];
			}
		}
		return choices;
	}


	/**
	 * Closes the database whichever path ends the test: back key, back button, ad close, or saving
	 * without an ad.
	 */
	@Override 
	public void finish(){
		super.finish();
		if(db.isOpen()){
			db.close();
		}
	}
	/**
	 * Parses both lists into ints; a blank or non-numeric entry throws NumberFormatException,
	 * which onCreate only prints. Problems are pairs from the two lists in each sign combination,
	 * filtered by operation.
	 */
	private void loadProblems(String first, String second) {
		String[] firstArray=first.split(",");
		String[] secondArray=second.split(",");
		int[] fir=new int[firstArray.length];
		int[] sec=new int[secondArray.length];
		
		//parse the input strings
		for(int x=0;x<firstArray.length;x++)
			fir[x]=Integer.parseInt(firstArray[x]);
		for(int x=0;x<secondArray.length;x++)
			sec[x]=Integer.parseInt(secondArray[x]);
		// For first list "1,2" and second list "0,3": 4 positive pairs, plus 2 zero-free pairs for
		// each of three sign combinations, 10 problems in all.
		if(cursor.getInt(1)==0||cursor.getInt(1)==2){
			//add all problems where both operands are positive
			for(int con=0;con<fir.length;con++){
				for(int i=0;i<sec.length;i++){
					problems.add(new Problem(fir[con], sec[i], cursor.getInt(1)));
				}
			}
			//add all the problems where the first operand is negative and the second is positive
			if(negativesAllowed){
				for(int con=0;con<fir.length;con++){
					for(int i=0;i<sec.length;i++){
						if(fir[con]!=0&&sec[i]!=0){
							problems.add(new Problem(-fir[con], sec[i], cursor.getInt(1)));
						}	
					}
				}
			}

			//add all the problems where the first operand is positive and the second is negative
			if(negativesAllowed){
				for(int con=0;con<fir.length;con++){
					for(int i=0;i<sec.length;i++){
						if(fir[con]!=0&&sec[i]!=0){
							problems.add(new Problem(fir[con], -sec[i], cursor.getInt(1)));
						}
					}
				}	
			}

			//add all the problems where both operands are negative
			if(negativesAllowed){
				for(int con=0;con<fir.length;con++){
					for(int i=0;i<sec.length;i++){
						if(fir[con]!=0&&sec[i]!=0){
							problems.add(new Problem(-fir[con], -sec[i], cursor.getInt(1)));
						}	
					}
				}	
			}
		}
		// A positive pair with a negative difference, such as 3 - 5, is kept only when negatives
		// are on.
		if(cursor.getInt(1)==1){
			//add all problems where both operands are positive
			for(int con=0;con<fir.length;con++){
				for(int i=0;i<sec.length;i++){
					if(fir[con]-sec[i]<0&&negativesAllowed){
						problems.add(new Problem(fir[con], sec[i], cursor.getInt(1)));
					}
					else if(fir[con]-sec[i]>=0)
						problems.add(new Problem(fir[con], sec[i], cursor.getInt(1)));
				}
			}
			//add all the problems where the first operand is negative and the second is positive
			if(negativesAllowed){
				for(int con=0;con<fir.length;con++){
					for(int i=0;i<sec.length;i++){
						if(fir[con]!=0&&sec[i]!=0){
							problems.add(new Problem(-fir[con], sec[i], cursor.getInt(1)));
						}	
					}
				}
			}

			//add all the problems where the first operand is positive and the second is negative
			if(negativesAllowed){
				for(int con=0;con<fir.length;con++){
					for(int i=0;i<sec.length;i++){
						if(fir[con]!=0&&sec[i]!=0){
							problems.add(new Problem(fir[con], -sec[i], cursor.getInt(1)));
						}
					}
				}	
			}

			//add all the problems where both operands are negative
			if(negativesAllowed){
				for(int con=0;con<fir.length;con++){
					for(int i=0;i<sec.length;i++){
						if(fir[con]!=0&&sec[i]!=0){
							problems.add(new Problem(-fir[con], -sec[i], cursor.getInt(1)));
						}	
					}
				}	
			}
		}
		// Only exact quotients are kept and a zero divisor is skipped: 12 and 4 pass, 12 and 5 do
		// not. A zero numerator passes in the all-positive loop but not in the signed loops.
		if(cursor.getInt(1)==3){
			//add all problems where both operands are positive
			for(int con=0;con<fir.length;con++){
				for(int i=0;i<sec.length;i++){
					if(sec[i]!=0&&fir[con]%sec[i]==0)
						problems.add(new Problem(fir[con], sec[i], cursor.getInt(1)));
				}
			}
			//add all the problems where the numerator is negative and the denominator is positive
			if(negativesAllowed){
				for(int con=0;con<fir.length;con++){
					for(int i=0;i<sec.length;i++){
						if(fir[con]!=0&&sec[i]!=0&&fir[con]%sec[i]==0){
							problems.add(new Problem(-fir[con], sec[i], cursor.getInt(1)));
						}	
					}
				}
			}

			//add all the problems where the numerator is positive and the denominator is negative
			if(negativesAllowed){
				for(int con=0;con<fir.length;con++){
					for(int i=0;i<sec.length;i++){
						if(fir[con]!=0&&sec[i]!=0&&fir[con]%sec[i]==0){
							problems.add(new Problem(fir[con], -sec[i], cursor.getInt(1)));
						}
					}
				}	
			}

			//add all the problems where the numerator is negative and the denominator is negative
			if(negativesAllowed){
				for(int con=0;con<fir.length;con++){
					for(int i=0;i<sec.length;i++){
						if(fir[con]!=0&&sec[i]!=0&&fir[con]%sec[i]==0){
							problems.add(new Problem(-fir[con], -sec[i], cursor.getInt(1)));
						}	
					}
				}	
			}
		}
		// A count of 20 with only 10 generated problems becomes 10.
		if(problems.size()<problemCount){
			problemCount=problems.size();
		}
	}


	/**
	 * Only the first problemCount entries of this random order are ever asked, replays included.
	 */
	private void shuffleProblems(){
		Collections.shuffle(problems);
	}

	/**
	 * @param activity		the calling activity
	 * @param animatedView	the view to be animated
	 * @param text			the text shown while the animation plays
	 * @param correct		whether the chosen answer was correct
	 * @return  the animation used
	 */
	public Animation animateAnswer(final Activity activity, final View animatedView, final String text,final boolean correct){
		Animation animation;
		Log.d("anim", "animation played 1");
		// fade_in is stretched to 2000 ms, and its end shows the next problem.
		animation=AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		animation.setDuration(2000);
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
			    	answerText.setText(" ");
					// The click handler has already moved problemIndex, so this shows the next or
					// replayed problem, or redraws the current one. After the last problem,
					// problemIndex can equal problems.size(), hence the bounds check.
					if(problemIndex<problems.size()){
						showProblem(problemIndex);
					}
					canAnswer = true;
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

				// Shows the chosen value and plays a random correct or wrong sound.
				answerText.setText(text);
				if(soundEnabled){
				if(correct)
					soundPlayer.playRandomCorrect();
				else
					soundPlayer.playRandomWrong();	
				}
			}

		});
		animatedView.startAnimation(animation);
		return animation;
	}	
	/**
	 * Text-feedback variant with the same listener as animateAnswer; it runs 5 ms on evalImage, so
	 * the next problem appears almost at once.
	 */
	public Animation animateAnswerText(final Activity activity, final String text, final boolean correct){
		Animation animation;
		Log.d("anim", "animation played 2");
		animation=AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		animation.setDuration(5);
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
			    	answerText.setText(" ");
					if(problemIndex<problems.size()){
						showProblem(problemIndex);
					}
					canAnswer = true;
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

				answerText.setText(text);
				if(soundEnabled){
				if(correct)
					soundPlayer.playRandomCorrect();
				else
					soundPlayer.playRandomWrong();	
				}
			}

		});

		evalImage.startAnimation(animation);
		return animation;
	}	

	/**
	 * A 5 ms empty Animation used only for its listener: the start swaps lastButton to its pressed
	 * drawable for color index 1 to 4, and the end restores the normal one; index 0 changes
	 * nothing.
	 */
	public Animation animateButtonPress(){
		Animation animation;
		animation = new Animation(){};
		animation.setDuration(5);
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				switch(lastButtonIndex){
				case 1:
					lastButton.setBackgroundResource(R.drawable.answer_square_blue);
					break;
				case 2:
					lastButton.setBackgroundResource(R.drawable.answer_square_yellow);
					break;
				case 3:
					lastButton.setBackgroundResource(R.drawable.answer_square_green);
					break;
				case 4:
					lastButton.setBackgroundResource(R.drawable.answer_square_red);
					break;
				default:break;

				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

				switch(lastButtonIndex){
				case 1:
					lastButton.setBackgroundResource(R.drawable.answer_square_blue_onhover_click);
					break;
				case 2:
					lastButton.setBackgroundResource(R.drawable.answer_square_yellow_click);
					break;
				case 3:
					lastButton.setBackgroundResource(R.drawable.answer_square_green_click);
					break;
				case 4:
					lastButton.setBackgroundResource(R.drawable.answer_square_red_click);
					break;
				default:break;
				}

			}

		});
		lastButton.startAnimation(animation);
		return animation;
	}
	/**
	 * Grades the tapped button by parsing its label and comparing it with the current problem. It
	 * then sets the result images and starts the press animation plus one feedback animation,
	 * chosen by textFeedback first and then showFunEval.
	 */
	private boolean checkAnswer(Button button) {
		boolean correct=false;
		if(problems.get(problemIndex).getAnswer()==Integer.parseInt(button.getText().toString())){
			evalImage.setBackgroundResource(R.drawable.correct);
			funEvalImage.setBackgroundResource(AppUtils.randomCorrectImage());
			if(!textFeedback){
				if(showFunEval){
					animateButtonPress();
					animateAnswer(SimpleTest.this,funEvalImage,button.getText().toString(),true);

				}				
				else{
					animateButtonPress();			
					animateAnswer(SimpleTest.this,evalImage,button.getText().toString(),true);					
				}

			}
			else{					
				animateButtonPress();			
				animateAnswerText(SimpleTest.this,button.getText().toString(),true);					
			}
			correct= true;
		}
		else{
			evalImage.setBackgroundResource(R.drawable.wrong);
			funEvalImage.setBackgroundResource(AppUtils.randomWrongImage());
			if(!textFeedback){
				if(showFunEval){
					animateButtonPress();
					animateAnswer(SimpleTest.this,funEvalImage,button.getText().toString(),false);

				}				
				else{
					animateButtonPress();			
					animateAnswer(SimpleTest.this,evalImage,button.getText().toString(),false);					
				}
			}
			else{					
				animateButtonPress();			
				animateAnswerText(SimpleTest.this,(String) button.getText(),false);					
			}
			// Every wrong tap counts, including repeats on the same problem under
			// mustAnswerCorrectly and misses during replay.
			wrongCount++;
			// Only first-pass misses are queued, and only when replays can happen; under
			// mustAnswerCorrectly the problem is repeated in place instead.
			if(this.retryWrongEnabled && !mustAnswerCorrectly && !retrying){
				this.wrongIndices.add(problemIndex);
			}

			correct =  false;
		}

		return correct;
	}
}
