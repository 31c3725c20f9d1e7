/*
 * Tests the daily reminder from end to end under Robolectric. A boot broadcast schedules a
 * repeating alarm at the saved or default time. Firing that alarm starts NotificationService,
 * which posts a notification only when the app is not in front and today has no record. The
 * service then stops itself and releases its wake lock.
 */
package org.telnelin.bipolarmoodtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.PowerManager;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file that RateActivity writes its running flag to; the alarm time and
	 * the remind switch are stored there as strings.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("org.telnelin.moodtracker", 0);

	private List<ScheduledAlarm> boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast before the alarms are read.
		ShadowLooper.idleMainLooper();
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static void assertDailyAt(ScheduledAlarm alarm, int hour, int minute) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
		assertEquals(24L * 60 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
	}

	@Test
	public void bootSchedulesTheReminderAtTheSavedOrDefaultTime() {
		List<ScheduledAlarm> alarms = boot();
		assertEquals(1, alarms.size());
		assertDailyAt(alarms.get(0), 11, 0);
		// Booting with nothing saved also stores the default time, as zero-padded strings.
		assertEquals("11", prefs.getString("inv_mt_alrm_Hour", null));
		assertEquals("00", prefs.getString("inv_mt_alrm_Minute", null));

		prefs.edit().putString("inv_mt_alrm_Hour", "21").putString("inv_mt_alrm_Minute", "45").commit();
		alarms = boot();
		// There is still one alarm after the second boot, so rescheduling replaces the earlier
		// alarm rather than adding one.
		assertEquals(1, alarms.size());
		assertDailyAt(alarms.get(0), 21, 45);

		prefs.edit().putString("inv_mt_alrm_remind", "false").commit();
		// With the remind switch off, booting leaves no alarm at all, so the earlier one is
		// removed too.
		assertTrue(boot().isEmpty());
	}

	// Fires the alarm as the device does and runs the service it starts, until it stops itself
	private Notification fireReminder() throws Exception {
		// Registers the default notification sound with a 100 ms duration so the shadow media
		// player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(100, 0));
		// Sending the alarm's PendingIntent asks for the service; the test then builds and runs
		// that service itself with start id 1.
		boot().get(0).operation.send();
		Intent started = shadowOf(app).getNextStartedService();
		ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class, started);
		NotificationService service = controller.create().startCommand(0, 1).get();
		// Up to 500 passes of 10 ms, about 5 seconds, idling the main looper each time so work
		// posted back from the background can finish.
		for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the notification with id 1, or null when none was posted.
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void reminderWithNoRecordTodayPostsANotificationThatOpensRateActivity() throws Exception {
		Notification n = fireReminder();
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
		assertEquals(app.getString(R.string.title_notification), shadowOf(n).getContentText());
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(RateActivity.class.getName(), intents[intents.length - 1].getComponent().getClassName());
	}

	@Test
	public void reminderPostsNothingWhileTheAppIsInFront() throws Exception {
		prefs.edit().putBoolean("inv_app_is_running", true).commit();
		assertNull(fireReminder());
	}

	@Test
	public void reminderPostsNothingWhenTodayHasARecord() throws Exception {
		DBAdapter db = new DBAdapter(app);
		db.open();
		db.insertRecord(8, 1, 1, 1, 1, "", "", "", "", "", "");
		db.close();
		assertNull(fireReminder());
	}

	@Test
	public void aSecondStartBeforeThePollEndsReleasesBothWakeLocks() {
		// AsyncTask background work now runs inline on the calling thread, so both starts run
		// their work at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
		// A null intent is passed, and the first start's wake lock is kept so its release can be
		// checked after the second start.
		controller.get().onStartCommand(null, 0, 1);
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		controller.get().onStartCommand(null, 0, 2);
		ShadowLooper.idleMainLooper();
		controller.destroy();
		assertFalse(first.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
