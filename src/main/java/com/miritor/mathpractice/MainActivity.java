/*
 * Lists the rows of the settings table as card sets. Each row shows its operation, number range,
 * card count, fast and last times, rating and date. loadCardSets opens the database lazily and
 * requeries or creates a single cursor, rebuilding the adapter each time. It runs on create,
 * restart and resume, while onPause deactivates that cursor. The row whose first column is 1 acts
 * as a create-new-set entry: it inserts a default row and opens SettingsActivity. Other rows open
 * SettingsActivity or a test activity, passing the chosen id through AppUtils.selectedSettingsId,
 * and a long press deletes the set after confirmation.
 */
package com.miritor.mathpractice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import java.lang.reflect.Field;

public class MainActivity extends ListActivity {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Cursor cursor;
	private AlertDialog.Builder dialogBuilder;
	private ImageView gearButton;
	/**
	 * Reuses the helper, database and cursor across calls. An existing cursor is requeried, which
	 * also reactivates it after onPause deactivated it, instead of being queried again. A fresh
	 * adapter is set every time. Errors are printed and leave the current list as it was.
	 */
	private void loadCardSets(){
		try{		
			if(dbHelper == null)
				dbHelper = new DatabaseHelper(this);
			if(database == null || !database.isOpen())
				database = dbHelper.getReadableDatabase();
			if(cursor != null)
				cursor.requery();
			else
				cursor = database.query("settings", AppUtils.COLUMN_NAMES, null, null, null, null, null);
			// Handing the cursor to the activity ties it to the lifecycle; it is called on every
			// load, on the same cursor once it exists.
			startManagingCursor(cursor);
			setListAdapter(new CardSetAdapter(this, cursor));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		dialogBuilder = new AlertDialog.Builder(this);
		setCustomTitleLayout(R.layout.decktitle);

		// This banner is the Google Mobile Ads view, not this package's AdView.
		com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		loadCardSets();
		
		try{
			gearButton = (ImageView) findViewById(R.id.gear);
			gearButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	public void helpClick(View view) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// database is only set by loadCardSets, so this relies on that method having succeeded at
		// least once.
		if(database.isOpen())
			database.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopManagingCursor(cursor);
		// The requery in loadCardSets, which onResume calls, undoes this deactivation.
		cursor.deactivate();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart is followed by onResume, so after a restart the list is loaded twice.
		loadCardSets();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadCardSets();
	}
	// Replaces the contents of the system title bar with the given layout.
	private void setCustomTitleLayout(int resourceId) {
		try {
			// The title container id is internal to the platform, so it is looked up by
			// reflection. If the class or field is missing, the exception is swallowed and the
			// custom title is not applied.
			Class<?> forName = Class.forName("com.android.internal.R$id");
			Field field = forName.getField("title_container");
			int titleContainerId = (Integer) field.get(null);
            ViewGroup titleContainer = (ViewGroup) getWindow().findViewById(titleContainerId);
			titleContainer.removeAllViews();
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, resourceId);
      	}  catch (Exception e) {
      	}
   }
	/**
	 * Built with autoRequery true; binds each settings row into R.layout.row_info.
	 */
	private class CardSetAdapter extends CursorAdapter{
		private final LayoutInflater inflater;
		@Override
		public void bindView(View view, Context context, final Cursor cursor) {
			ImageView typeImage = (ImageView) view.findViewById(R.id.type_image);
			ImageView editButton = (ImageView) view.findViewById(R.id.row_edit);
			TextView cardsInterval = (TextView) view.findViewById(R.id.cards_interval);
			TextView fastTextView = (TextView)view.findViewById(R.id.fast);
			TextView lastTextView = (TextView)view.findViewById(R.id.last);
			final TextView cardCountTextView = (TextView)view.findViewById(R.id.number_cards);
			RatingBar ratingBar = (RatingBar)view.findViewById(R.id.rating);
			TextView date = (TextView)view.findViewById(R.id.date);
			TextView newSetText = (TextView)view.findViewById(R.id.newsettext);
			View startSet = view.findViewById(R.id.start_test);

			// Column 0 is the row id used for selection and deletion. The row with id 1 is drawn
			// as the create-new-set entry instead of a card set.
			final int settingsId = cursor.getInt(0);
			if(cursor.getInt(0) != 1){
				typeImage.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
				cardsInterval.setVisibility(View.VISIBLE);
				fastTextView.setVisibility(View.VISIBLE);
				lastTextView.setVisibility(View.VISIBLE);
				cardCountTextView.setVisibility(View.VISIBLE);
				ratingBar.setVisibility(View.VISIBLE);
				newSetText.setVisibility(View.GONE);
				newSetText.setOnClickListener(null);
				
				// Column 9 is the card count; the start click later parses it back out of this
				// text.
				cardCountTextView.setText(cursor.getInt(9)+getString(R.string.cards_small));
				cardsInterval.setText(formatIntervalRange(cursor.getString(2),cursor.getString(3)));
				// Each part is zero-padded to two digits: 0 becomes "00", 5 becomes "05", 12 stays
				// "12". Columns 11 and 12 give the last time and columns 14 and 15 the fast time,
				// so 3 and 7 give "03:07".
				final String lastTestTime = (cursor.getInt(11) == 0 ? "00" : (cursor.getInt(11) < 10 ? "0"+cursor.getInt(11) : cursor.getInt(11)))+":"
										+(cursor.getInt(12) == 0 ? "00" : (cursor.getInt(12) < 10 ? "0"+cursor.getInt(12) : cursor.getInt(12)));
				final String fastTestTime = (cursor.getInt(14) == 0 ? "00" : (cursor.getInt(14) < 10 ? "0"+cursor.getInt(14) : cursor.getInt(14)))+":"
										+(cursor.getInt(15) == 0 ? "00" : (cursor.getInt(15) < 10 ? "0"+cursor.getInt(15) : cursor.getInt(15)));
				final boolean simpleMode = cursor.getInt(6) == 1;
				
				// The last time is hidden only when columns 10 to 12 sum to zero. Column 10 counts
				// toward this test but does not appear in the text, so values 2, 0, 0 show
				// "00:00".
				if((cursor.getInt(10) + cursor.getInt(11) + cursor.getInt(12))==0)
					lastTextView.setVisibility(View.INVISIBLE);
				else
					lastTextView.setText(lastTestTime);
				
				if((cursor.getInt(13) + cursor.getInt(14) + cursor.getInt(15))==0)
					fastTextView.setVisibility(View.INVISIBLE);
				else
					fastTextView.setText(fastTestTime);
				// A rating of 0 hides the bar instead of showing zero stars.
				if(cursor.getInt(16)==0)
					ratingBar.setVisibility(View.INVISIBLE);
				else
					ratingBar.setRating(cursor.getInt(16));
				
				// Column 1 selects the operation image, 0 to 3 for the add, sub, mult and div
				// drawables. Any other value leaves whatever image the recycled view already had.
				switch (cursor.getInt(1)) {
				case 0:
					typeImage.setImageResource(R.drawable.add_checked7);
					break;
				case 1:
					typeImage.setImageResource(R.drawable.sub_checked7);
					break;
				case 2:
					typeImage.setImageResource(R.drawable.mult_checked7);
					break;
				case 3:
					typeImage.setImageResource(R.drawable.div_checked7);
					break;
				default:
					break;
				}
				String dateStamp = cursor.getString(17);
				if(dateStamp==null || dateStamp.equals(""))
					date.setText("");
				else
					date.setText(dateStamp);
				// settingsId is captured per row, so each listener acts on the set it was bound
				// with even after the cursor moves on.
				editButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this,SettingsActivity.class);
						AppUtils.selectedSettingsId = settingsId;
						startActivity(intent);
					}
				});
				startSet.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// The count is read back from the row text by removing "Cards" and
						// trimming, so this parses only while R.string.cards_small leaves just the
						// digits. A count below 1 shows a toast instead of starting a test.
						if( Integer.valueOf(cardCountTextView.getText().toString().replace("Cards", "").trim()) < 1){
							
							Toast.makeText(getApplicationContext(), "No card available for this range", Toast.LENGTH_SHORT).show();
						}
						else{

							Intent intent;
							// Column 6 equal to 1 selects SimpleTest; any other value selects
							// Test.
							if(simpleMode)
								intent = new Intent(MainActivity.this,SimpleTest.class);
							else
								intent = new Intent(MainActivity.this,Test.class);
							AppUtils.selectedSettingsId = settingsId;
							startActivity(intent);
						}
					}
				});
				startSet.setOnLongClickListener(new View.OnLongClickListener() {
					
					public boolean onLongClick(View v) {
						// dialogBuilder is shared by all rows. Each long press replaces its
						// buttons with ones bound to this row's id before the dialog is created.
						dialogBuilder
						.setMessage(R.string.delete_message)
						.setCancelable(false)
						.setPositiveButton(R.string.delete_yes,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Reloading after the delete requeries the cursor so the row
								// disappears from the list.
								database.delete("settings", " _id="+settingsId, null);
								loadCardSets();
							}
						})
						.setNegativeButton(R.string.delete_no,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
							}
						});
						
						AlertDialog alert1 = dialogBuilder.create();
			            alert1.setTitle(R.string.deletecardset);
			            alert1.setIcon(android.R.drawable.ic_dialog_alert);
						alert1.show();
						
						return true;
					}
				});
				
			}else{
				
				// Every per-set view is hidden because a recycled row may have shown a card set
				// before.
				typeImage.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				cardsInterval.setVisibility(View.GONE);
				fastTextView.setVisibility(View.GONE);
				lastTextView.setVisibility(View.GONE);
				cardCountTextView.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				newSetText.setVisibility(View.VISIBLE);
				newSetText.setText(R.string.createnewset);
				newSetText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						// Defaults for a new set: column 1 is 0, columns 4 to 8 are 1, both number
						// lists run from 0 to 10, and column 9 is 25 cards.
						ContentValues contentValues = new ContentValues();
						contentValues.put(AppUtils.COLUMN_NAMES[1], 0);
						contentValues.put(AppUtils.COLUMN_NAMES[4], 1);
						contentValues.put(AppUtils.COLUMN_NAMES[5], 1);
						contentValues.put(AppUtils.COLUMN_NAMES[6], 1);
						contentValues.put(AppUtils.COLUMN_NAMES[7], 1);
						contentValues.put(AppUtils.COLUMN_NAMES[8], 1);
						contentValues.put(AppUtils.COLUMN_NAMES[2], "0,1,2,3,4,5,6,7,8,9,10");
						contentValues.put(AppUtils.COLUMN_NAMES[3], "0,1,2,3,4,5,6,7,8,9,10");
						contentValues.put(AppUtils.COLUMN_NAMES[9], 25);
						database.insert("settings", "0" , contentValues);

						// last_insert_rowid is tracked per connection, so it must run on this same
						// database right after the insert to return the new row's id.
						Cursor newSetIdCursor = database.rawQuery("SELECT last_insert_rowid()", null);
						startManagingCursor(newSetIdCursor);
						newSetIdCursor.moveToFirst();
						AppUtils.selectedSettingsId = newSetIdCursor.getInt(0);
						Intent intent = new Intent(MainActivity.this,SettingsActivity.class);
						startActivity(intent);
					}
				});
			}
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			// Inflated without attaching, because the ListView adds the row itself.
			View view = inflater.inflate(R.layout.row_info, viewGroup, false);
			return view;
		}
		public CardSetAdapter(Context context, Cursor cursor) {
			super(context, cursor, true);
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Returns the smallest and largest values across both comma-separated lists as "min-max".
		 * For "3,7,5" and "1,9" that is "1-9"; for the new-set defaults it is "0-10". Any entry
		 * that is not an integer makes the result "Er".
		 */
		private String formatIntervalRange(String cardIntervalString,String additionalIntervalString){
			String setInterval = "";
			String interval[] = cardIntervalString.split(",");
			String additionalInterval[] = additionalIntervalString.split(",");
			
			int startInterval = 0, endInterval = 0;
			try{
				// Both bounds start from the first entry of the first list, so the scans below
				// only ever widen them.
				endInterval = Integer.parseInt(interval[0]);
				startInterval = Integer.parseInt(interval[0]);

				for(int i=0;i<interval.length; i++){
					if(endInterval < Integer.parseInt(interval[i]))
						endInterval = Integer.parseInt(interval[i]);
				}
				for(int j=0;j<additionalInterval.length;j++){
					if(endInterval < Integer.parseInt(additionalInterval[j]))
						endInterval = Integer.parseInt(additionalInterval[j]);
				}

				for(int i=0;i<interval.length; i++){
					if(startInterval > Integer.parseInt(interval[i]))
						startInterval = Integer.parseInt(interval[i]);
				}
				for(int j=0;j<additionalInterval.length;j++){
					if(startInterval > Integer.parseInt(additionalInterval[j]))
						startInterval = Integer.parseInt(additionalInterval[j]);
				}

				setInterval = startInterval+"-"+endInterval;
			}catch(Exception e){
				e.printStackTrace();
				setInterval = "Er";
			}
			return setInterval;
		}
	}
}
