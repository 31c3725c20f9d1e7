/*
 * Runs the main screen. On create it shows today's moon line, broadcasts to schedule the daily
 * reminder and lists this month's records. The Save button parses the form, inserts one record and
 * rebuilds the list. Resume and pause flip a shared-preferences flag that the reminder side reads,
 * and every database use opens the adapter and closes it again before returning.
 */
package org.telnelin.bipolarmoodtracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.telnelin.bipolarmoodtracking.entity.GroupEntity;

/**
 * The app's start: a form to rate today, this month's records below it and today's moon.
 */
public class RateActivity extends Activity {
	/**
	 * Preferences file name; the running flag is written here and read under this same name
	 * elsewhere, so the two must match.
	 */
	String INV_SHARED_PREFS_ID = "org.telnelin.moodtracker";
	/**
	 * Built with the activity as context, then opened and closed around each save or list fill
	 * rather than held open.
	 */
	DBAdapter db = new DBAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate);

		// getPhase sets the age that getMoonAgeAsDays reads
		MoonPhase moon = new MoonPhase(Calendar.getInstance());
		// A signed percentage lit, negative while waning, which the moon line shows with one
		// decimal.
		double phase = moon.getPhase();
		((TextView) findViewById(R.id.txt_moon)).setText(
				getString(R.string.moon_line, phase, moon.getMoonAgeAsDays()));

		// Schedules the daily reminder, as a boot does
		sendBroadcast(new Intent(this, AlarmBootComplete.class));
		fillList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set after super.onResume and cleared before super.onPause, so the flag is true only
		// while the screen is resumed.
		setAppIsRunning(true);
	}

	@Override
	protected void onPause() {
		setAppIsRunning(false);
		super.onPause();
	}

	// NotificationService reminds nobody while this screen is in front
	private void setAppIsRunning(boolean running) {
		// commit writes synchronously, so the flag is stored before this returns.
		getSharedPreferences(INV_SHARED_PREFS_ID, Context.MODE_PRIVATE).edit()
				.putBoolean("inv_app_is_running", running).commit();
	}

	// The Save button's android:onClick
	public void onSave(View view) {
		float hours;
		int anxiety, anger, depression, mania;
		try {
			// A blank or non-numeric field throws NumberFormatException; the integer fields also
			// reject decimals such as 2.5, while sleep accepts 7.5.
			hours = Float.parseFloat(text(R.id.edit_sleep));
			anxiety = Integer.parseInt(text(R.id.edit_anxiety));
			anger = Integer.parseInt(text(R.id.edit_anger));
			depression = Integer.parseInt(text(R.id.edit_depression));
			mania = Integer.parseInt(text(R.id.edit_mania));
		} catch (NumberFormatException e) {
			// The save is abandoned before the database is opened, so a record is stored only when
			// all five numbers parse.
			Toast.makeText(this, R.string.msg_number_missing, Toast.LENGTH_SHORT).show();
			return;
		}
		db.open();
		db.insertRecord(hours, anxiety, anger, depression, mania, text(R.id.edit_happy),
				text(R.id.edit_sad), text(R.id.edit_stressed), text(R.id.edit_medication), "", "");
		db.close();
		fillList();
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	// This month's records, a group each; a new adapter each time, as it sizes its group state once
	private void fillList() {
		List<GroupEntity> groups = new ArrayList<GroupEntity>();
		db.open();
		// The current month as yyyy-MM, in the default time zone, selects this month's records.
		Cursor c = db.getRecordSelectEntriesPerMonth(new SimpleDateFormat("yyyy-MM").format(new Date()));
		// The loop starts reading at the cursor's current row, so it relies on the query leaving
		// the cursor on its first row.
		while (!c.isAfterLast()) {
			GroupEntity group = new GroupEntity(c.getString(c.getColumnIndex("DATETIME")));
			// The digit before ^ picks the child's icon in the adapter; the sad note carries 3 and
			// the stressed note 2, in that row order.
			group.addItem("0^" + c.getString(c.getColumnIndex(DBAdapter.SQL_COL_HOURS_OF_SLEEP)));
			group.addItem("1^" + c.getString(c.getColumnIndex(DBAdapter.SQL_COL_NOTES_HAPPY)));
			group.addItem("3^" + c.getString(c.getColumnIndex(DBAdapter.SQL_COL_NOTES_SAD)));
			group.addItem("2^" + c.getString(c.getColumnIndex(DBAdapter.SQL_COL_NOTES_STRESSED)));
			groups.add(group);
			c.moveToNext();
		}
		c.close();
		db.close();
		ExpandableListView list = (ExpandableListView) findViewById(R.id.list_entries);
		list.setAdapter(new ExpandableListAdapter(this, list, groups));
	}
}
