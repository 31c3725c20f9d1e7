/*
 * Drives RateActivity through its launcher intent under Robolectric. Starting it shows the moon
 * line, schedules one alarm and sets the running flag. Two saves store and list two records, a
 * blank number stores nothing and shows a toast, and pausing clears the flag.
 */
package org.telnelin.bipolarmoodtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {

	/**
	 * Sets sleep and happy as given and fixed scores in the four other number fields; the
	 * remaining notes are left as they are.
	 */
	private static void fill(RateActivity a, String sleep, String happy) {
		((EditText) a.findViewById(R.id.edit_sleep)).setText(sleep);
		((EditText) a.findViewById(R.id.edit_anxiety)).setText("2");
		((EditText) a.findViewById(R.id.edit_anger)).setText("1");
		((EditText) a.findViewById(R.id.edit_depression)).setText("3");
		((EditText) a.findViewById(R.id.edit_mania)).setText("0");
		((EditText) a.findViewById(R.id.edit_happy)).setText(happy);
	}

	/**
	 * Counts rows through a separate adapter, so the count does not depend on the list.
	 */
	private static int records(Context context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor c = db.getAllRecords();
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void launcherOpensTheFormSavesRecordsAndListsThem() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(RateActivity.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start and resume; idling the main looper then delivers the broadcast
		// that schedules the alarm.
		ActivityController<RateActivity> controller = Robolectric.buildActivity(RateActivity.class, launch).setup();
		RateActivity a = controller.get();
		ShadowLooper.idleMainLooper();

		// The pattern allows a minus sign, which a waning moon gives.
		assertTrue(((TextView) a.findViewById(R.id.txt_moon)).getText().toString().matches("Moon: -?\\d+\\.\\d% lit, \\d+ days?, .*"));
		// the start schedules the daily reminder
		assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		assertTrue(app.getSharedPreferences("org.telnelin.moodtracker", 0).getBoolean("inv_app_is_running", false));

		fill(a, "7.5", "a walk");
		clickSave(a);
		fill(a, "6", "");
		clickSave(a);
		assertEquals(2, records(a));
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.list_entries);
		// One group per saved record, with the first saved record at index 0; getChild returns the
		// stored string with its tag included.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("0^7.5", list.getExpandableListAdapter().getChild(0, 0));
		assertEquals("1^a walk", list.getExpandableListAdapter().getChild(0, 1));
		assertEquals("0^6", list.getExpandableListAdapter().getChild(1, 0));

		// an empty number stores nothing and says so
		fill(a, "", "x");
		clickSave(a);
		assertEquals(2, records(a));
		assertEquals(a.getString(R.string.msg_number_missing), ShadowToast.getTextOfLatestToast());

		controller.pause();
		assertFalse(app.getSharedPreferences("org.telnelin.moodtracker", 0).getBoolean("inv_app_is_running", true));
	}

	private static void clickSave(RateActivity a) {
		a.findViewById(R.id.btn_save).performClick();
	}
}
