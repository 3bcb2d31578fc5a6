/*
 * Shared static helpers and state for the app. It holds the settings-table column names, whose
 * array positions other code here uses as column indexes. It also picks one of ten correct or ten
 * wrong drawables at random, shuffles int arrays in place, and keeps mutable static fields such as
 * the selected settings row.
 */
package com.miritor.mathpractice;

import android.util.Log;

import java.util.Arrays;
import java.util.Random;

public class AppUtils {
	
	
	public static boolean editingTopNumbers = false;
	
		/**
		 * Order matters: position i is the index used in cursor.getInt(i) and saveSetting(i, ...),
		 * so inserting a name shifts every caller.
		 */
		public static final String[] COLUMN_NAMES = { "_ID", "TYPE",
		"TOP_NUMBERS", "BOTTOM_NUMBERS", "NEGATIVE_ANSWERS", "SHUFFLE_CARDS",
		"MULTIPLE_CHOICE", "MISSED_CARDS", "TRY_CORRECT", "NUMBER_CARDS",
		"LAST_TIME_HOUR", "LAST_TIME_MINUTES", "LAST_TIME_SECONDS","FAST_TIME_HOURS", "FAST_TIME_MINUTES", "FAST_TIME_SECONDS", "RATING",
		"FAST_TIME_DATE", "SOUNDS","SPEED_MODE","FUN_MODE","ADVANCED_RANDOM" };

		
		public static int randomCorrectImage(){
			Random ran = new Random();
		    // nextInt(10) yields 0 to 9, matching the ten entries of s, so adding an image means
		    // raising this bound too.
		    int r = ran.nextInt(10);
		    int[] s = {R.drawable.correct1,R.drawable.correct2,R.drawable.correct3,R.drawable.correct4,
		    		R.drawable.correct5,R.drawable.correct6,R.drawable.correct7,R.drawable.correct8,R.drawable.correct9,R.drawable.correct10};
			return s[r];
			
		}
		
		public static int randomWrongImage(){
			Random ran = new Random();
		    int r = ran.nextInt(10);
		    int[] s = {R.drawable.wrong1,R.drawable.wrong2,R.drawable.wrong3,R.drawable.wrong4,
		    		R.drawable.wrong5,R.drawable.wrong6,R.drawable.wrong7,R.drawable.wrong8,R.drawable.wrong9,R.drawable.wrong10};
			return s[r];
			
		}
		
		/**
		 * Swaps each position with a random one at or after it, in place, and returns the same
		 * array. Every step is logged.
		 */
		public static int[] shuffleArray(int[] input){
			Random ran = new Random();
	    	Log.d("set", Arrays.toString(input));
			for (int i=0; i<input.length; i++){
				// r falls in [i, length-1]; for length 4 at i=1, nextInt(3) gives 0..2, so r is
				// 1..3, and slots before i stay fixed.
				int r = i + ran.nextInt(input.length - i);
				int s = input[i];
		    	input[i] = input[r];
		    	input[r] = s;   	
		    	Log.d("set", Arrays.toString(input));
			}
			
			return input;
			
		}
	

		/**
		 * Row _id that Test loads; Test copies it in initViews.
		 */
		public static int selectedSettingsId = 0;
		public static int intervalColumn = 2;
		
		
	
}
