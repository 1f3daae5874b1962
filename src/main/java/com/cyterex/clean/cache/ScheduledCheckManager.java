/*
 * Keeps two repeating broadcast alarms for MainService: a common check whose period follows the
 * screen state, and a check every two hours. The constructor reads the current screen state,
 * registers a screen receiver and schedules both alarms to first fire five minutes later. After
 * that, the receiver reschedules the common alarm whenever the screen turns off or on. isActive
 * reports whether the manager is live and the screen is off.
 */
package com.cyterex.clean.cache;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;

import com.cyterex.clean.service.MainService;
import com.cyterex.util.DateUtils;

public class ScheduledCheckManager {

	private static ScheduledCheckManager instance = null;
	
	private PendingIntent pendingIntent;
	private AlarmManager alarmManager;
	
	private MainService service;
	
	private boolean screenOff;
	
	public static synchronized ScheduledCheckManager getInstance(MainService srv) {
	
		if(instance == null) {
			instance = new ScheduledCheckManager(srv);
		}
		
		return instance;
	}
	
	private ScheduledCheckManager(MainService srv) {
		
		service = srv;
		
		try {
			screenOff = ! ((PowerManager) service.getSystemService(Context.POWER_SERVICE)).isScreenOn();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Events
		final IntentFilter i = new IntentFilter();
		i.addAction(Intent.ACTION_SCREEN_OFF);
		i.addAction(Intent.ACTION_SCREEN_ON);
		i.addAction(Intent.ACTION_USER_PRESENT);
		service.registerReceiver(receiver, i);
		
		alarmManager = (AlarmManager)service.getSystemService(Context.ALARM_SERVICE);
		// The same request code and action are reused on every reschedule, so each setRepeating
		// call replaces the previous common alarm rather than adding another.
		pendingIntent = PendingIntent.getBroadcast(service, 0, new Intent("android.intent.action.COMMON_SCHEDULED_CHECK"), PendingIntent.FLAG_UPDATE_CURRENT);
		// 300000 ms is five minutes. The common period starts at 90 s with the screen off or 30 s
		// with it on.
		final long nextAlarmTime = SystemClock.elapsedRealtime() + 300000L;
		if(screenOff) {
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, nextAlarmTime, 
					90000L, pendingIntent);
		}else {
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, nextAlarmTime, 30000L, pendingIntent);
		}
		final PendingIntent dayIntent = PendingIntent.getBroadcast(service, 24, new Intent("android.intent.action.DAY_SCHEDULED_CHECK"), PendingIntent.FLAG_UPDATE_CURRENT);
		// 7,200,000 ms is two hours, on its own PendingIntent with request code 24.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, nextAlarmTime, 7200000L, dayIntent);
	}
	
	// Events
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		// Holds the last period chosen for the common alarm. It starts at 0, so the first
		// screen-on or unlock always reschedules.
		private int interval = 0;

		@Override
		public void onReceive(final Context context, final Intent intent) {
			try{
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					interval = 90000;
					final long nextAlarmTime = SystemClock.elapsedRealtime() + 300000L;
					// Hourly checks during the night hours, otherwise every 90 seconds
					if(DateUtils.isInHourRange(1, 6)) {
						// 3,600,000 ms is one hour. interval still records 90000 in this case, so
						// the next screen-on resets the period to 30 s.
						alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, nextAlarmTime, 3600000L, pendingIntent);
					}else {
						alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, nextAlarmTime, 
								90000L, pendingIntent);
					}

					screenOff = true;
				}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
					// SCREEN_ON and USER_PRESENT often arrive one after the other, and this check
					// stops the second one from pushing the first firing another five minutes
					// away.
					if(interval != 30000) {
						interval = 30000;
						final long nextAlarmTime = SystemClock.elapsedRealtime() + 300000L;
						alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, nextAlarmTime, 30000L, pendingIntent);
					}
					
					screenOff = false;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	public boolean isActive() {
		return instance != null && screenOff;
	}
	
	/**
	 * Clears the shared instance, so isActive turns false, then unregisters the receiver and
	 * ignores any error.
	 */
	public void release() {
		
		instance = null;
		try{
		service.unregisterReceiver(receiver);
		}catch(Exception e){
		}
	}
}
