/*
 * Reminds the user to rate the day when today's record has no hours of sleep entered yet. Each
 * start takes a partial wake lock and runs PollTask. Its background step reads today's record from
 * DBAdapter into iHasContent. Its UI-thread step then plays the default notification sound and
 * posts a notification that opens RateActivity, but only when that text is empty and the app is
 * not flagged as running. That step always ends with stopSelf, which leads to onDestroy releasing
 * the lock.
 */
package org.telnelin.bipolarmoodtracking;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationService extends Service {
	String INV_SHARED_PREFS_ID = "org.telnelin.moodtracker";
	/**
	 * Length of today's HoursOfSleep text, where 0 means empty. It is written on the background
	 * thread and read in onPostExecute, and it keeps its earlier value (0 at first) when the
	 * lookup throws.
	 */
	int    iHasContent;
	String strcatcherror="";
	DBAdapter db = new DBAdapter(this);

	private PowerManager.WakeLock mWakeLock;

   private void handleIntent(Intent intent) { 
       // obtain the wake lock 
       PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE); 
       // The partial wake lock keeps the CPU awake until the poll finishes. It is released in
       // onDestroy, which follows stopSelf in onPostExecute. A lock from an earlier start is
       // released once the new one is held.
       PowerManager.WakeLock previousWakeLock = this.mWakeLock;
       this.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bmt");         
       this.mWakeLock.acquire();         
       if (previousWakeLock != null) previousWakeLock.release();
       
       new PollTask().execute();
   } 


@Override
   public void onStart(Intent intent, int startId) { 
       handleIntent(intent); 
   } 
   @Override 
   public int onStartCommand(Intent intent, int flags, int startId) { 
       handleIntent(intent); 
       // START_STICKY asks the system to recreate the service if it is killed. handleIntent
       // ignores its intent, so a restart with a null intent still polls.
       return START_STICKY; 
   } 
   @Override 
   public void onDestroy() { 
       super.onDestroy(); 
       this.mWakeLock.release(); 
   } 

	
	private void trigger(CharSequence contentTitle,CharSequence contentText,
			 String largeView, int resImgID) { 
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher_new)
		.setContentTitle(contentTitle).setAutoCancel(true).setLights(Color.GREEN,300,100)
		.setContentText(contentText);
		Intent notificationIntent = new Intent(this, RateActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(RateActivity.class);
		stackBuilder.addNextIntent(notificationIntent);
		// The stack built from RateActivity's parent lets Back from the opened screen go to that
		// parent rather than leaving the app.
		PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(notificationPendingIntent);
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes a newer reminder replace one still shown instead of adding a
		// second.
		nm.notify(1, builder.build());
		}
	   public void DisplayToast(String Message) { 
		       Toast.makeText(this, Message, Toast.LENGTH_SHORT).show(); 
		   } 

	   
	private class PollTask extends AsyncTask<Void, Void, Void>{ 
	       @Override
	       protected Void doInBackground(Void... params) { 
	    	   	    try{
	               // Today's date as year-month-day is the key getRecordSelect is queried with.
	               SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	      		   String today = sdf.format(new Date());
	    		   db.open();
	    		   Cursor c = db.getRecordSelect(today);
	    		   try {
	    			   iHasContent=c.getString(c.getColumnIndex("HoursOfSleep")).length();
	    		   } finally {
	    			   c.close();
	    			   db.close();
	    		   }
	    	   }catch(Exception  e) { 
	    		   e.printStackTrace();
	           } 
	           return null; 
	       } 
	 
	  @Override 
	       protected void onPostExecute(Void result) { 
	           try {
	               SharedPreferences inv_settings;
	               boolean inv_app_is_running=false;
	               inv_settings = getSharedPreferences(INV_SHARED_PREFS_ID, Context.MODE_PRIVATE);
	               // A missing key leaves the flag false, so it counts as not running and still
	               // allows the reminder.
	               if(inv_settings.contains("inv_app_is_running"))inv_app_is_running = inv_settings.getBoolean("inv_app_is_running",false);
				   if (!inv_app_is_running&& iHasContent==0){
					   Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					   Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
					   r.play();
				       Resources res = getResources(); 
                       String	notificationTitle=res.getText(R.string.app_name).toString();
                       String   notificationText=res.getText(R.string.title_notification).toString();

				       trigger(notificationTitle,notificationText,notificationText,R.drawable.ic_launcher);
				   }
	           } catch (Exception e) {
	                   e.printStackTrace();
	           }
	           // Runs whether or not a reminder was posted or an exception was caught, so every
	           // poll ends the service and, through onDestroy, its wake lock.
	           stopSelf(); 
	       } 

	   } 
	   
	   @Override
		public IBinder onBind(Intent intent) {
			return null;
		}

}
