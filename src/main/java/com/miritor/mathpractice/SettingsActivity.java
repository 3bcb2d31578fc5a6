/*
 * Edits one row of the SQLite "settings" table, the row whose _id is AppUtils.selectedSettingsId,
 * through a screen of buttons, radio buttons and check boxes. onCreate opens a writable database
 * and loadSettings copies the row into the widgets before any listener is attached. From then on,
 * each change writes its column at once through saveIntSetting or saveBooleanSetting into
 * updateSettings. Changes that alter the problem set also call resetCounters, and changes to the
 * operation or to negatives call clampSelectedCount, which recounts problems with countProblems
 * and rewrites column 9. The range buttons hand off to Interval through static AppUtils fields,
 * and onResume reloads the row when the screen comes back.
 */
package com.miritor.mathpractice;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;

public class SettingsActivity extends Activity{
	
	private Button topNumButton;
	private Button bottomNumButton;
	private Button backButton;
	private RadioButton radioAddition;
	private RadioButton radioSubtraction;
	private RadioButton radioDivide;
	private RadioButton radioMultiply;
	private RadioButton radioAll;
	private RadioButton radio25;
	private RadioButton radio50;
	private RadioButton radio100;
	private CheckBox negAnswersBox;
	private CheckBox shuffleCardsBox;
	private CheckBox multipleChoiceBox;
    private CheckBox redoMissedBox;
    private CheckBox untilCorrectBox;
    private CheckBox soundsBox;
    private CheckBox funModeBox;
    private CheckBox speedBox;
    private CheckBox randomAnswersBox;
    /**
     * Writable connection opened in onCreate and closed in onDestroy; every save goes through it,
     * and saves are skipped once it is closed.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * Cursor from the latest loadSettings call; each call replaces it, and onDestroy closes
     * whichever one is current.
     */
    private Cursor cursor;
    /**
     * _id of the edited row, copied from AppUtils.selectedSettingsId in onCreate and used by every
     * query and update in this class except resetCounters.
     */
    private int rowId;
    /**
     * Comma-separated operand lists from columns 2 and 3, refreshed by loadSettings and
     * clampSelectedCount and read by countProblems.
     */
    private String topRange;
    private String bottomRange;
    /**
     * Mirrors column 4, where 1 means true; countProblems reads it to decide whether sign variants
     * are counted.
     */
    private boolean allowNegatives;
    /**
     * Column 1 code: 0 addition, 1 subtraction, 2 multiplication, 3 division, matching the
     * operation radio listeners; countProblems branches on it.
     */
    private int operation;
 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to come before setContentView, and setFeatureInt for the custom
        // title has to come after it, because Android refuses window features requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.settings);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.tsettitle);
        findViews();
        dbHelper = new DatabaseHelper(this);
        // rowId must be set before loadSettings, which queries by it.
        database = dbHelper.getWritableDatabase();
        rowId = AppUtils.selectedSettingsId;
        loadSettings();
        
      //setup the event handlers after the options are loaded to prevent firing before completion
      setupListeners();
        
    }
	private void findViews(){
		topNumButton = (Button) findViewById(R.id.Top_num);
		bottomNumButton = (Button) findViewById(R.id.Bottom_num);
		backButton = (Button)findViewById(R.id.back);
		radioAddition = (RadioButton)findViewById(R.id.addition);
		radioSubtraction = (RadioButton)findViewById(R.id.substraction);
		radioMultiply = (RadioButton)findViewById(R.id.multiply);
		radioDivide = (RadioButton)findViewById(R.id.divide);
		negAnswersBox = (CheckBox)findViewById(R.id.neg_answers);
		shuffleCardsBox = (CheckBox)findViewById(R.id.shuffle_cards);
		multipleChoiceBox = (CheckBox)findViewById(R.id.m_choice);
		redoMissedBox = (CheckBox)findViewById(R.id.redo_missed);
		untilCorrectBox = (CheckBox)findViewById(R.id.until_correct);
		randomAnswersBox = (CheckBox)findViewById(R.id.randomanswers);
		speedBox = (CheckBox)findViewById(R.id.speed);
		funModeBox = (CheckBox)findViewById(R.id.funmode);
		soundsBox = (CheckBox)findViewById(R.id.sounds);
		radio25 = (RadioButton)findViewById(R.id._25);
		radio50 = (RadioButton)findViewById(R.id._50);
		radio100 = (RadioButton)findViewById(R.id._100);
		radioAll = (RadioButton)findViewById(R.id.ALL);
		
	}
	/**
	 * Turns a comma-separated list of integers into "min-max" for the range button labels, e.g.
	 * "3,7,5" gives "3-7". An entry that does not parse, such as the single empty entry that ""
	 * splits into, makes the label "Er". The "0-0" case is reached when split returns no entries,
	 * as for ",", since Java drops trailing empty strings.
	 */
	private String formatRange(String ranges){
		String formatedText;
		String[] numbers = ranges.split(",");
		
		if(numbers.length==0){
			formatedText = "0-0";
		}else{
			try{
			// Both bounds start at the first entry, so a single entry "4" gives "4-4".
			int topNum = Integer.parseInt(numbers[0]);
			int bottomNum = Integer.parseInt(numbers[0]);
			
			for(int i = 0;i < numbers.length;i++){
				if(topNum < Integer.parseInt(numbers[i])){
					topNum = Integer.parseInt(numbers[i]);
				}
			}
			
			for(int i = 0;i < numbers.length;i++){
				if(bottomNum > Integer.parseInt(numbers[i])){
					bottomNum = Integer.parseInt(numbers[i]);
				}
			}
			formatedText = bottomNum + "-" + topNum;
			}catch(Exception e){
				e.printStackTrace();
				formatedText = "Er";
			}
		}
		
		return formatedText;
	}
	
	private void setupListeners(){
		topNumButton.setOnClickListener(new View.OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				// The Intent carries no extras, so the row and the column to edit (2, the top
				// list) go to Interval through these static fields, which must be set before
				// startActivity.
				Intent i = new Intent(SettingsActivity.this,Interval.class); 
				AppUtils.selectedSettingsId = rowId;
				AppUtils.editingTopNumbers = true;
				AppUtils.intervalColumn = 2;
				startActivity(i);
			}
	 
		});
		bottomNumButton.setOnClickListener(new View.OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				
				// Same handoff as the top button, but for column 3, the bottom list.
				Intent i = new Intent(SettingsActivity.this,Interval.class);
				AppUtils.selectedSettingsId = rowId;
				AppUtils.editingTopNumbers = false;
				AppUtils.intervalColumn = 3;
				startActivity(i);
			}
	 
		});
		backButton.setOnClickListener(new View.OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				finish();
			}
	 
		});
		radio25.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Stores the smaller of the problem count and 25 in column 9. For example, 4 top
				// values by 5 bottom values for addition without negatives gives 20, so 20 is
				// saved. The 50 and 100 radios do the same with their limits.
				int problemCount = countProblems(topRange, bottomRange);
				
				if(problemCount < 25){
					saveIntSetting(9,problemCount);
					
				}else{
					saveIntSetting(9,25);
				}
				resetCounters();
				}
			
		});
		radio50.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try{
				int problemCount = countProblems(topRange, bottomRange);
				
				if(problemCount < 50){
					saveIntSetting(9,problemCount);
				}else{
					saveIntSetting(9,50);
				}
				resetCounters();
				}catch(Exception e){
					e.printStackTrace();
				}
				}
			
		});
		radio100.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				int problemCount = countProblems(topRange, bottomRange);
				
				if(problemCount < 100){
					saveIntSetting(9,problemCount);
				}else{
					saveIntSetting(9,100);
				}
				resetCounters();
				}
			
		});
		radioAll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// All stores the full count with no limit.
				int problemCount = countProblems(topRange, bottomRange);
				
					saveIntSetting(9,problemCount);
				resetCounters();
				}
			
		});
		// Column 4 is written before clampSelectedCount runs, because clampSelectedCount rereads
		// the row from the database rather than using the field set here.
		negAnswersBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveBooleanSetting(4,isChecked);
                resetCounters();
                if(negAnswersBox.isChecked()){
                	allowNegatives = true;
                }else{
                	allowNegatives = false;
                }
                clampSelectedCount(); 
                
            }
        });
		shuffleCardsBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveBooleanSetting(5,isChecked);
                resetCounters();
            }
        });
		multipleChoiceBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
            // Unchecking multiple choice also unchecks random answers; setChecked fires that box's
            // listener, which saves column 21 as false, so random answers is not left on without
            // multiple choice.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveBooleanSetting(6,isChecked);
                if(randomAnswersBox.isChecked()&&isChecked==false){
                	randomAnswersBox.setChecked(false);
                }
                resetCounters();
            }
        });
		redoMissedBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveBooleanSetting(7,isChecked);
                resetCounters();
            }
        });
		untilCorrectBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveBooleanSetting(8,isChecked);
                resetCounters();
            }
        });
		// Sound, fun mode and speed (columns 18, 20, 19) do not change which problems exist, so
		// these listeners skip resetCounters.
		soundsBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveBooleanSetting(18,isChecked);
            }
        });
		funModeBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveBooleanSetting(20,isChecked);
            }
        });
		speedBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveBooleanSetting(19,isChecked);
            }
        });
		randomAnswersBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	
            	// The mirror of the multiple-choice rule: checking random answers checks multiple
            	// choice first, and that box's listener saves column 6 and resets the counters.
            	if(multipleChoiceBox.isChecked()==false&&isChecked==true){
            		multipleChoiceBox.setChecked(true);
            	}
                saveBooleanSetting(21,isChecked);
            }
        });
		// Each operation radio writes its code, 0 to 3, into column 1, then resets the counters
		// and recomputes column 9. This is needed because the count of valid problems depends on
		// the operation; for example, subtraction drops negative results unless negatives are on.
		radioAddition.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	            saveIntSetting(1,0);
	            resetCounters();
	            clampSelectedCount();
	            
	        }
	    });
		radioSubtraction.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	            saveIntSetting(1,1);	            
	            resetCounters();
	            clampSelectedCount();
	            
	        }
	    });
		radioMultiply.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	            saveIntSetting(1,2);
	            resetCounters();
	            clampSelectedCount();
	            
	        }
	    });
		radioDivide.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	            saveIntSetting(1,3);
	            resetCounters();
	            clampSelectedCount();
	            
	        }
	    });
	}
	
	/**
	 * ContentValues stores a boolean in SQLite as 1 or 0, which matches the getInt(...)==1 tests
	 * in loadSettings. columnIndex indexes AppUtils.COLUMN_NAMES, the same array loadSettings
	 * queries with, so column numbers agree between reading and writing.
	 */
	private void saveBooleanSetting(int columnIndex,boolean value){
		ContentValues values = new ContentValues();
		values.put(AppUtils.COLUMN_NAMES[columnIndex], value);
		if(database.isOpen()){
			updateSettings(columnIndex,values);
		}
	}
	/**
	 * Updates only row rowId. The first attempt puts rowId into the where clause as text; if that
	 * throws, the same update is retried with rowId as a bound argument, and if that also throws,
	 * the message is shown as a long toast. The count of updated rows is not checked, so a missing
	 * row passes silently.
	 */
	private void updateSettings(int identifier,ContentValues newValues){
		try{
    		database.update("settings", newValues,
    				" _id= " + rowId, null);
    	}catch(Exception e){
    		try{
    			
    		database.update("settings", newValues,
    				" _id= ?", new String[]{""+rowId});
    		}catch(Exception f){
    			Toast.makeText(getApplicationContext(), f.getMessage(), Toast.LENGTH_LONG).show();
    		}
    	}
	}
	private void saveIntSetting(int columnIndex,int value){
		ContentValues values = new ContentValues();
		values.put(AppUtils.COLUMN_NAMES[columnIndex], value);
		if(database.isOpen()){
			updateSettings(columnIndex,values);
		}
	}
	/**
	 * cursor is set by loadSettings in onCreate, so it is not null here. Once the database is
	 * closed, later saves are skipped by their isOpen checks.
	 */
	protected void onDestroy(){
		super.onDestroy();
		cursor.close();
		database.close();
	}
	/**
	 * Also runs right after onCreate. On later returns, e.g. from Interval, it picks up changed
	 * ranges and rewrites column 9 to fit them.
	 */
	protected void onResume(){
		super.onResume();
		loadSettings();
		clampSelectedCount();
		}
	/**
	 * Expects the row to exist: with an empty cursor, the getString calls after moveToFirst throw.
	 * Labels show formatRange output, while the fields keep the raw lists for countProblems.
	 */
	private void loadSettings(){
		cursor = database.query("settings", AppUtils.COLUMN_NAMES, " _id= " + rowId, null, null, null, null);
		// Ties the cursor to the activity lifecycle.
		this.startManagingCursor(cursor);
		cursor.moveToFirst();	
		topNumButton.setText(formatRange(cursor.getString(2)));
		bottomNumButton.setText(formatRange(cursor.getString(3)));
		topRange = cursor.getString(2);
		bottomRange = cursor.getString(3);
		
		
		if(cursor.getInt(4)==1){
			allowNegatives = true;
		}else{
			allowNegatives = false;
		}
		
		operation = cursor.getInt(1);
		
		// The query matches on _id, so the loop normally runs once. Check boxes are only set here,
		// never cleared. The radio listeners are click listeners, which setChecked does not fire.
		// The check box change listeners fire only when setChecked changes their state, which on
		// resume means the column became 1 since the last load.
		while(!cursor.isAfterLast()){
			
			switch(cursor.getInt(1)){
	        case(0):
	        	radioAddition.setChecked(true);
	        	break;
	        	
	        case(1):
	        	radioSubtraction.setChecked(true);
	        	break;
	        	
	        case(2):
	        	radioMultiply.setChecked(true);
	        	break;
	        	
	        case(3):
	        	radioDivide.setChecked(true);
	        	break;
	        }
			
			// Column 9 holds the session size. 25, 50 and 100 select their radios and any other
			// value selects All, so a size clamped below a limit, such as 20 under the 25 radio,
			// reloads as All.
			switch(cursor.getInt(9)){
	        case(25):
	        	radio25.setChecked(true);
	        	break;
	        	
	        case(50):
	        	radio50.setChecked(true);
	        	break;
	        	
	        case(100):
	        	radio100.setChecked(true);
	        	break;
	        	
	        default:
	        	radioAll.setChecked(true);
	        	break;
	        }
			
			if(cursor.getInt(4)==1){
				negAnswersBox.setChecked(true);
			}
			if(cursor.getInt(5)==1){
				shuffleCardsBox.setChecked(true);
			}
			if(cursor.getInt(6)==1){
				multipleChoiceBox.setChecked(true);
			}
			if(cursor.getInt(7)==1){
				redoMissedBox.setChecked(true);
			}
			if(cursor.getInt(8)==1){
				untilCorrectBox.setChecked(true);
			}
			if(cursor.getInt(19)==1){
				speedBox.setChecked(true);
			}
			if(cursor.getInt(18)==1){
				soundsBox.setChecked(true);
			}
			if(cursor.getInt(20)==1){
				funModeBox.setChecked(true);
			}
			if(cursor.getInt(21)==1){
				randomAnswersBox.setChecked(true);
			}
			cursor.moveToNext();
		}
	}
	/**
	 * Zeros columns 10, 11, 13, 14, 15 and 16 and sets 12 and 17 to a single space, on the row
	 * AppUtils.selectedSettingsId. It is called after changes that alter which problems exist or
	 * how they are dealt.
	 */
	private void resetCounters(){
		ContentValues values = new ContentValues();
		values.put(AppUtils.COLUMN_NAMES[16], 0);
		values.put(AppUtils.COLUMN_NAMES[13], 0);
		values.put(AppUtils.COLUMN_NAMES[14], 0);
		values.put(AppUtils.COLUMN_NAMES[15], 0);
		values.put(AppUtils.COLUMN_NAMES[10], 0);
		values.put(AppUtils.COLUMN_NAMES[11], 0);
		values.put(AppUtils.COLUMN_NAMES[12], " ");
		values.put(AppUtils.COLUMN_NAMES[17], " ");
		// Uses AppUtils.selectedSettingsId rather than rowId; onCreate copies one into the other,
		// and the range buttons write rowId back before starting Interval.
		database.update("settings", values,
				" _id= " + AppUtils.selectedSettingsId, null);
	}
	/**
	 * Opens its own readable connection so it reads the row after the latest writes. It refreshes
	 * the range, negatives and operation fields from that row and rewrites column 9 through the
	 * main writable connection. The second connection and its cursor are closed at the end.
	 */
	private void clampSelectedCount(){
		//reset the selected count to 25, 50, 100, or all depending on the selected values
		SQLiteDatabase settingsDatabase;
		DatabaseHelper dbHelper;
		dbHelper = new DatabaseHelper(this);
		settingsDatabase = dbHelper.getReadableDatabase();
	
			Cursor cursor = settingsDatabase.query("settings", AppUtils.COLUMN_NAMES, " _id= " + rowId, null, null, null, null);
			cursor.moveToFirst();
				
				topRange = cursor.getString(2);
				bottomRange = cursor.getString(3);
				allowNegatives = cursor.getInt(4)==1;
				
				operation = cursor.getInt(1);
				int problemCount = countProblems(topRange, bottomRange);
				
				// The checks are separate ifs, so each checked radio makes its own write; All
				// stores the count, and the others store the smaller of the count and their limit.
				if(radioAll.isChecked()){
					saveIntSetting(9,problemCount);
				}if(radio25.isChecked()&&problemCount<25){
					saveIntSetting(9,problemCount);
				}else if(radio25.isChecked()){
					saveIntSetting(9,25);
				}
				if(radio50.isChecked()&&problemCount<50){
					saveIntSetting(9,problemCount);
				}else if(radio50.isChecked()){
					saveIntSetting(9,50);
				}
				if(radio100.isChecked()&&problemCount<100){
					saveIntSetting(9,problemCount);
				}else if(radio100.isChecked()){
					saveIntSetting(9,100);
				}
			cursor.close();
			settingsDatabase.close();
			
	}
	/**
	 * Returns how many problems the two operand lists yield for the current operation and
	 * allowNegatives; the Problem objects are built only to be counted. Parsed values go into long
	 * arrays, and an entry that fails to parse keeps the default 0, so "2,x" counts as the
	 * operands 2 and 0.
	 */
	private int countProblems(String intervalA,String intervalB){
		
		String[] topValues = intervalA.split(",");
		String[] bottomValues = intervalB.split(",");
		long[] topParsedIntegers = new long[topValues.length];
		long[] bottomParsedIntegers = new long[bottomValues.length];
		
		for(int i = 0;i < topValues.length;i++){
			
			try {
		    	topParsedIntegers[i] = Integer.parseInt(topValues[i]);
		    } catch (NumberFormatException e) {
		        //it was not a valid integer or the param was absent
		    }
		}
		for(int i = 0;i < bottomValues.length;i++){
			
			try {
		    	bottomParsedIntegers[i] = Integer.parseInt(bottomValues[i]);
		    } catch (NumberFormatException e) {
		        //it was not a valid integer or the param was absent
		    }
		}
		ArrayList<Problem> gencards = new ArrayList<Problem>();
		
		// Addition and multiplication count every top-bottom pair. With negatives they also add
		// three sign variants of each pair whose operands are both nonzero, since negating a zero
		// would repeat a pair. Example: top "1,2" and bottom "3" give 2 without negatives and 2 +
		// 3×2 = 8 with them.
		if(operation == 0||operation==2){//addition or multiplication
			for(int i = 0;i < topParsedIntegers.length;i++){
				for(int j = 0;j < bottomParsedIntegers.length;j++){
					Problem newProblem = new Problem(topParsedIntegers[i],bottomParsedIntegers[j],operation);
					gencards.add(newProblem);
				}
			}
			if(allowNegatives){
				for(int i = 0;i < topParsedIntegers.length;i++){
					for(int j = 0;j < bottomParsedIntegers.length;j++){
						if(topParsedIntegers[i]!=0&&bottomParsedIntegers[j]!=0){
							Problem newProblem = new Problem(-topParsedIntegers[i],bottomParsedIntegers[j],operation);
							gencards.add(newProblem);
						}
					}
				}
			}
			if(allowNegatives){
				for(int i = 0;i < topParsedIntegers.length;i++){
					for(int j = 0;j < bottomParsedIntegers.length;j++){
						if(topParsedIntegers[i]!=0&&bottomParsedIntegers[j]!=0){
							Problem newProblem = new Problem(topParsedIntegers[i],-bottomParsedIntegers[j],operation);
							gencards.add(newProblem);
						}
					}
				}
			}
			if(allowNegatives){
				for(int i = 0;i < topParsedIntegers.length;i++){
					for(int j = 0;j < bottomParsedIntegers.length;j++){
						if(topParsedIntegers[i]!=0&&bottomParsedIntegers[j]!=0){
							Problem newProblem = new Problem(-topParsedIntegers[i],-bottomParsedIntegers[j],operation);
							gencards.add(newProblem);
						}
					}
				}
			}
			
		}
		// Without negatives, a pair counts only if top minus bottom is at least 0; for example,
		// top "5" with bottom "3,7" gives 1. With negatives, the two branches together count every
		// pair, and the sign variants follow as for addition.
		if(operation == 1){//subtraction
			for(int i = 0;i < topParsedIntegers.length;i++){
				for(int j = 0;j < bottomParsedIntegers.length;j++){
					if((topParsedIntegers[i]-bottomParsedIntegers[j])<0&&allowNegatives){
					Problem newProblem = new Problem(topParsedIntegers[i],bottomParsedIntegers[j],operation);
					gencards.add(newProblem);
					}else if((topParsedIntegers[i]-bottomParsedIntegers[j])>=0){
						Problem newProblem = new Problem(topParsedIntegers[i],bottomParsedIntegers[j],operation);
						gencards.add(newProblem);
					}
				}
			}
			if(allowNegatives){
				for(int i = 0;i < topParsedIntegers.length;i++){
					for(int j = 0;j < bottomParsedIntegers.length;j++){
						if(topParsedIntegers[i]!=0&&bottomParsedIntegers[j]!=0){
							Problem newProblem = new Problem(-topParsedIntegers[i],bottomParsedIntegers[j],operation);
							gencards.add(newProblem);
						}
					}
				}
			}
			if(allowNegatives){
				for(int i = 0;i < topParsedIntegers.length;i++){
					for(int j = 0;j < bottomParsedIntegers.length;j++){
						if(topParsedIntegers[i]!=0&&bottomParsedIntegers[j]!=0){
							Problem newProblem = new Problem(topParsedIntegers[i],-bottomParsedIntegers[j],operation);
							gencards.add(newProblem);
						}
					}
				}
			}
			if(allowNegatives){
				for(int i = 0;i < topParsedIntegers.length;i++){
					for(int j = 0;j < bottomParsedIntegers.length;j++){
						if(topParsedIntegers[i]!=0&&bottomParsedIntegers[j]!=0){
							Problem newProblem = new Problem(-topParsedIntegers[i],-bottomParsedIntegers[j],operation);
							gencards.add(newProblem);
						}
					}
				}
			}
		}
		if(operation == 3){//divide
			for(int i = 0;i < topParsedIntegers.length;i++){
				for(int j = 0;j < bottomParsedIntegers.length;j++){
					// Division counts only exact quotients with a nonzero divisor, as the drills
					// build them, so 6/3 and 0/3 count and 6/4 does not. The divisor check comes
					// before % because long % 0 throws ArithmeticException.
					if(bottomParsedIntegers[j]!=0&&topParsedIntegers[i]%bottomParsedIntegers[j]==0){
						Problem newProblem = new Problem(topParsedIntegers[i],bottomParsedIntegers[j],operation);
					gencards.add(newProblem);
					}
				}
			}
			// With negatives, division adds the three sign variants only for pairs with nonzero
			// operands and an exact quotient. Example: top "6,0" and bottom "3,4" give 3 base
			// problems (6/3, 0/3, 0/4) plus 3 variants of 6/3, 6 in all.
			if(allowNegatives){
				for(int i = 0;i < topParsedIntegers.length;i++){
					for(int j = 0;j < bottomParsedIntegers.length;j++){
						if(topParsedIntegers[i]!=0&&bottomParsedIntegers[j]!=0&&topParsedIntegers[i]%bottomParsedIntegers[j]==0&&bottomParsedIntegers[j]!=0){
							Problem newProblem = new Problem(-topParsedIntegers[i],bottomParsedIntegers[j],operation);
							gencards.add(newProblem);
						}
					}
				}
			}
			if(allowNegatives){
				for(int i = 0;i < topParsedIntegers.length;i++){
					for(int j = 0;j < bottomParsedIntegers.length;j++){
						if(topParsedIntegers[i]!=0&&bottomParsedIntegers[j]!=0&&topParsedIntegers[i]%bottomParsedIntegers[j]==0){
							Problem newProblem = new Problem(topParsedIntegers[i],-bottomParsedIntegers[j],operation);
							gencards.add(newProblem);
						}
					}
				}
			}
			if(allowNegatives){
				for(int i = 0;i < topParsedIntegers.length;i++){
					for(int j = 0;j < bottomParsedIntegers.length;j++){
						if(topParsedIntegers[i]!=0&&bottomParsedIntegers[j]!=0&&topParsedIntegers[i]%bottomParsedIntegers[j]==0&&bottomParsedIntegers[j]!=0){
							Problem newProblem = new Problem(-topParsedIntegers[i],-bottomParsedIntegers[j],operation);
							gencards.add(newProblem);
						}
					}
				}	
			}
		}return gencards.size();
	}
}
