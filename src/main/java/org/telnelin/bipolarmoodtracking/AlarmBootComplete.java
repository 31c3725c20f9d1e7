/*
 * Reads the reminder settings from the app's shared preferences and schedules a daily repeating
 * wake-up alarm that starts NotificationService at the stored hour and minute. A missing hour is
 * filled in with 11:00, and that default is written back to the preferences. Any alarm already
 * held for the same pending intent is cancelled first, so turning reminders off leaves no alarm.
 * Any failure, such as a stored hour that is not a number, is only printed, and then no alarm is
 * set.
 */
package org.telnelin.bipolarmoodtracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AlarmBootComplete extends BroadcastReceiver {
   
    String INV_SHARED_PREFS_ID = "org.telnelin.moodtracker";
    String INV_DEFAULT_ALRM_HOUR = "11";
    

    @Override
    public void onReceive(Context context, Intent intent) {
            
        SharedPreferences pref = context.getSharedPreferences(INV_SHARED_PREFS_ID, Context.MODE_PRIVATE);
        try
        {
        
            // Reminders are on unless a stored value exists and differs from "true".
            boolean fRemind = true;
            String sHour = "";
            String sMinute = "";
            
            if(pref.contains("inv_mt_alrm_remind")) {
                String sRemind = pref.getString("inv_mt_alrm_remind", "true");

                if (!sRemind.equals("true")) {
                    fRemind = false;
                }
            } 
            
            if(pref.contains("inv_mt_alrm_Hour")) {
                sHour = pref.getString("inv_mt_alrm_Hour", INV_DEFAULT_ALRM_HOUR);
                
            } else {
                // The default hour and minute are committed together so later reads find both
                // keys.
                sHour = INV_DEFAULT_ALRM_HOUR;                
                SharedPreferences.Editor editor = pref.edit();

                editor.putString("inv_mt_alrm_Hour",INV_DEFAULT_ALRM_HOUR);
                editor.putString("inv_mt_alrm_Minute","00");
                editor.commit();
                sMinute = "00";
            }
            
            if(pref.contains("inv_mt_alrm_Minute")) {
                sMinute = pref.getString("inv_mt_alrm_Minute", "00");
                
            } 

            
            Calendar calendar = Calendar.getInstance();
            
            if (Integer.parseInt(sHour) < 12) {
                calendar.set(Calendar.AM_PM, Calendar.AM);
            } else {
                calendar.set(Calendar.AM_PM, Calendar.PM);
                
            }
            // HOUR_OF_DAY takes a 0–23 value, so a stored "18" means 6 pm.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sHour));
            calendar.set(Calendar.MINUTE, Integer.parseInt(sMinute));
            calendar.set(Calendar.SECOND, 0);
            // A time already past today is first due tomorrow, not at once
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            
            // A non-numeric hour or minute has already thrown before this point, so in that case
            // the old alarm is not cancelled either.
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent serviceIntent = new Intent(context, NotificationService.class);
            PendingIntent pendingIntent = PendingIntent
                    .getService(context, 0, serviceIntent, 0);
            // Cancelling the same pending intent before rescheduling keeps only one daily alarm.
            // When reminders are off, this is the only step that takes effect.
            alarmManager.cancel(pendingIntent);
            
            // Check to see if the user wants to be reminded or not
            if (sHour.length() != 0) {

                if (fRemind) {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                            pendingIntent);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
