/*
 * Lets the user edit one comma-separated number list stored in a column of the settings table.
 * onCreate reads the row id, the column and the top/bottom flag from AppUtils statics, opens a
 * writable database, loads the current text and wires the save button. saveNumbers checks the text
 * with isNumberList, writes the column and finishes the screen. onDestroy closes the database that
 * onCreate opened.
 */
package com.miritor.mathpractice;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Edits one number list of a settings row: the row is AppUtils.selectedSettingsId, the column is
 * AppUtils.COLUMN_NAMES[AppUtils.intervalColumn] (2 top numbers, 3 bottom numbers), and
 * AppUtils.editingTopNumbers tells the top list from the bottom one.
 */
public class Interval extends Activity {

	private SQLiteDatabase database;
	private EditText numbersText;
	private int rowId;
	private int column;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interval);
		// Row and column are copied once here, so the screen keeps editing the same cell even if
		// the AppUtils statics change while it is open.
		rowId = AppUtils.selectedSettingsId;
		column = AppUtils.intervalColumn;
		TextView heading = (TextView) findViewById(R.id.interval_heading);
		heading.setText(AppUtils.editingTopNumbers ? "Top numbers" : "Bottom numbers");
		numbersText = (EditText) findViewById(R.id.interval_numbers);
		database = new DatabaseHelper(this).getWritableDatabase();

		Cursor cursor = database.query("settings", new String[] { AppUtils.COLUMN_NAMES[column] },
				"_id = ?", new String[] { String.valueOf(rowId) }, null, null, null);
		// When no row has this id, the field is left empty.
		if (cursor.moveToFirst())
			numbersText.setText(cursor.getString(0));
		cursor.close();

		findViewById(R.id.interval_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveNumbers();
			}
		});
	}

	/**
	 * Test and SimpleTest parse every entry with Integer.parseInt, so only a list that passes
	 * that is stored.
	 */
	private void saveNumbers() {
		String numbers = numbersText.getText().toString();
		if (!isNumberList(numbers)) {
			Toast.makeText(this, "Enter whole numbers separated by commas", Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put(AppUtils.COLUMN_NAMES[column], numbers);
		database.update("settings", values, "_id = ?", new String[] { String.valueOf(rowId) });
		// The screen finishes only after a valid list was written; a refused list keeps it open
		// behind the toast.
		finish();
	}

	private boolean isNumberList(String numbers) {
		// split drops trailing empty strings: "" gives [""], which parseInt refuses; "1,,2" fails
		// on its empty middle entry; "1,2," passes as two entries; parseInt also refuses entries
		// with spaces such as " 2".
		String[] entries = numbers.split(",");
		try {
			for (String entry : entries)
				Integer.parseInt(entry);
		} catch (NumberFormatException e) {
			return false;
		}
		// "," splits to an empty array, which throws nothing in the loop and is refused only by
		// this length check.
		return entries.length > 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}
}
