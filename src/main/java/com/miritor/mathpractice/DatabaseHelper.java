/*
 * Creates and versions the SQLite database "MathTest", which holds one settings table whose
 * columns come from AppUtils.COLUMN_NAMES by position. On first creation it builds the table and
 * seeds five rows, _id 1 to 5, with TYPE 0, 0, 1, 2 and 3 and the same default lists and options.
 * Upgrading to version 2 adds the ADVANCED_RANDOM column.
 */
package com.miritor.mathpractice;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	DatabaseHelper(Context context) {
		super(context, "MathTest", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Types follow COLUMN_NAMES positions: the two number lists and FAST_TIME_DATE are TEXT
		// and the rest INTEGER. The explicit _id column stands for COLUMN_NAMES[0], since SQLite
		// matches column names without regard to case.
		String createMain = "CREATE TABLE IF NOT EXISTS settings ( _id integer primary key autoincrement,"
				+ AppUtils.COLUMN_NAMES[1]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[2]
				+ " TEXT,"
				+ AppUtils.COLUMN_NAMES[3]
				+ " TEXT,"
				+ AppUtils.COLUMN_NAMES[4]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[5]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[6]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[7]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[8]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[9]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[10]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[11]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[12]
				+ " INTEGER, "
				+ AppUtils.COLUMN_NAMES[13]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[14]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[15]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[16]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[17]
				+ " TEXT,"
				+ AppUtils.COLUMN_NAMES[18]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[19]
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[20] 
				+ " INTEGER,"
				+ AppUtils.COLUMN_NAMES[21] 
				+ " INTEGER); ";

		
		db.execSQL(createMain);
		// A failure while seeding is printed and swallowed, so the table can exist with fewer than
		// five rows.
		try {
			insertDefaultSettings(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One ContentValues is reused: each insert keeps every earlier put and only overrides _id and
	 * TYPE, so all rows share 25 cards, lists 0 to 10 and the same flags.
	 */
	private void insertDefaultSettings(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put(AppUtils.COLUMN_NAMES[0], 1);
		cv.put(AppUtils.COLUMN_NAMES[1], 0);
		cv.put(AppUtils.COLUMN_NAMES[4], 0);
		cv.put(AppUtils.COLUMN_NAMES[6], 1);
		cv.put(AppUtils.COLUMN_NAMES[7], 1);
		cv.put(AppUtils.COLUMN_NAMES[8], 1);
		cv.put(AppUtils.COLUMN_NAMES[19], 0);
		cv.put(AppUtils.COLUMN_NAMES[20], 0);
		cv.put(AppUtils.COLUMN_NAMES[18], 0);
		cv.put(AppUtils.COLUMN_NAMES[2], "0,1,2,3,4,5,6,7,8,9,10");
		cv.put(AppUtils.COLUMN_NAMES[3], "0,1,2,3,4,5,6,7,8,9,10");

        cv.put(AppUtils.COLUMN_NAMES[9], 25);
		db.insert("settings", "null", cv);
        cv.put(AppUtils.COLUMN_NAMES[0], 2);
		db.insert("settings", "null", cv);

        cv.put(AppUtils.COLUMN_NAMES[0], 3);
        cv.put(AppUtils.COLUMN_NAMES[1], 1);
		db.insert("settings", "null", cv);

        cv.put(AppUtils.COLUMN_NAMES[0], 4);
        cv.put(AppUtils.COLUMN_NAMES[1], 2);
		db.insert("settings", "null", cv);

        cv.put(AppUtils.COLUMN_NAMES[0], 5);
        cv.put(AppUtils.COLUMN_NAMES[1], 3);
		db.insert("settings", "0", cv);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Adds the column when moving to version 2; DEFAULT 0 fills it for rows already stored.
		if(newVersion == 2){
			db.execSQL("ALTER TABLE settings ADD COLUMN " + AppUtils.COLUMN_NAMES[21] + " INTEGER DEFAULT 0;");
		}
	}

}
