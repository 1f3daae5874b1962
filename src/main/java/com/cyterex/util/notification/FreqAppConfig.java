/*
 * Supplies the frequent-app and low-frequency-app notification settings, all read from the JSON
 * stored under the frequent-app notification preference. Each public getter calls a private reader
 * that fetches and parses the preference anew, reads one key and returns 0 when the string is
 * unparsable or the key is missing or not numeric. The getter treats that 0 as "unset" and returns
 * a built-in default instead. Two of the defaults are derived from AlarmManager.INTERVAL_DAY, the
 * number of milliseconds in a day. One instance is shared, bound to the ApplicationEx given on the
 * first getInstance call.
 */
package com.cyterex.util.notification;

import android.app.AlarmManager;

import com.cyterex.clean.ApplicationEx;

import org.json.JSONObject;

public final class FreqAppConfig {
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static FreqAppConfig instance = null;
	private ApplicationEx app;
	
	private FreqAppConfig(ApplicationEx app){
		this.app = app;
	}
	
	
	
	/**
	 * The app argument matters only on the first call; afterwards the stored instance is returned
	 * unchanged.
	 */
	public static FreqAppConfig getInstance(ApplicationEx app){
		if(instance == null){
			instance = new FreqAppConfig(app);
		}
		return instance;
	}
	
	/**
	 * Parses the whole preference on every call, so no parsed state is cached between getters.
	 */
	private int readRestartThreshold(){
		int restartThreshold = 0;
		
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObject;
			try {
				jObject = new JSONObject(json);
				// A parse failure or an absent key leaves restartThreshold at 0, which
				// getRestartThreshold turns into 10.
				restartThreshold = jObject.optInt("restartThreshold", 0);
			} catch (Exception e) {
				
			}
		}
		return restartThreshold;
	}
	
	private long readFirstStartOverTime(){
		long firstStartOverTime = 0;
		
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObject ;
			try {
				jObject = new JSONObject(json);
				// Read with optLong so millisecond-sized values beyond int range are kept.
				firstStartOverTime = jObject.optLong("firstStartOverTime", 0);
			} catch (Exception e) {
			}
		}
		return firstStartOverTime;
	}
	
	private long readLastShowInterval(){
		long lastShowIntervalDays = 0;
		
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObject ;
			try {
				jObject = new JSONObject(json);
				// Reads the "lastShowInterval" key; the value goes back as is, and the getter
				// supplies a two-day default when it is 0.
				lastShowIntervalDays = jObject.optLong("lastShowInterval", 0);
			} catch (Exception e) {
			}
		}
		return lastShowIntervalDays;
	}
	
	private int readFreqAppStartTime(){
		int freqAppStartTime = 0;
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObject ;
			try {
				jObject = new JSONObject(json);
				freqAppStartTime = jObject.optInt("freqAppStartTime", 0);
			} catch (Exception e) {
			}
		}
		return freqAppStartTime;
	}
	
	private int readFreqAppEndTime(){
		int freqAppEndTime = 0;
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObject ;
			try {
				jObject = new JSONObject(json);
				freqAppEndTime = jObject.optInt("freqAppEndTime", 0);
			} catch (Exception e) {
			}
		}
		return freqAppEndTime;
	}
	
	private int readLowFreqAppLastShowIntervalDays(){
		int lowFreqAppLastShowIntervalDays = 0;
		
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObject ;
			try {
				jObject = new JSONObject(json);
				// Read as an int, unlike lastShowInterval, which is read as a long.
				lowFreqAppLastShowIntervalDays = jObject.optInt("lowFreqAppLastShowIntervalDays", 0);
			} catch (Exception e) {
			}
		}
		return lowFreqAppLastShowIntervalDays;
	}
	
	private int readLowFreqAppStartTime(){
		int lowFreqAppStartTime = 0;
		
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObject ;
			try {
				jObject = new JSONObject(json);
				lowFreqAppStartTime = jObject.optInt("lowFreqAppStartTime", 0);
			} catch (Exception e) {
			}
		}
		return lowFreqAppStartTime;
	}
	
	private int readLowFreqAppEndTime(){
		int lowFreqAppEndTime = 0;
		
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObject ;
			try {
				jObject = new JSONObject(json);
				lowFreqAppEndTime = jObject.optInt("lowFreqAppEndTime", 0);
			} catch (Exception e) {
			}
		}
		return lowFreqAppEndTime;
	}
	
	
	/**
	 * A stored 0 cannot be configured; it falls back to 23, as does a missing or unreadable key.
	 */
	public final int getFreqAppEndTime(){
		int freqAppEndTime = readFreqAppEndTime();
		if(freqAppEndTime == 0){
			freqAppEndTime = 23;
		}
		return freqAppEndTime;
	}
	
	public final int getFreqAppStartTime(){
		int freqAppStartTime = readFreqAppStartTime();
		if(freqAppStartTime == 0){
			freqAppStartTime = 6;
		}
		return freqAppStartTime;
	}
	
	public final long getFirstStartOverTime(){
		long firstStartOverTime = readFirstStartOverTime();
		if(firstStartOverTime == 0){
			// Default is one day: AlarmManager.INTERVAL_DAY = 86,400,000.
			firstStartOverTime = AlarmManager.INTERVAL_DAY;
		}
		return firstStartOverTime;
	}
	public final long getLastShowInterval(){
		long lastShowInterval = readLastShowInterval();
		if(lastShowInterval == 0){
			// Default is 2 * 86,400,000 = 172,800,000, two days in milliseconds.
			lastShowInterval = 2 * AlarmManager.INTERVAL_DAY;
		}
		return lastShowInterval;
	}
	public final int getLowFreqAppLastShowIntervalDays(){
		int lowFreqAppLastShowIntervalDays = readLowFreqAppLastShowIntervalDays();
		if(lowFreqAppLastShowIntervalDays == 0){
			// Default of 7 applies when the key is missing, unreadable or 0.
			lowFreqAppLastShowIntervalDays = 7;
		}
		return lowFreqAppLastShowIntervalDays;
	}
	public final int getLowFreqAppStartTime(){
		int lowFreqAppStartTime = readLowFreqAppStartTime();
		if(lowFreqAppStartTime == 0){
			lowFreqAppStartTime = 6;
		}
		return lowFreqAppStartTime;
	}
	public final int getLowFreqAppEndTime(){
		int lowFreqAppEndTime = readLowFreqAppEndTime();
		if(lowFreqAppEndTime == 0){
			lowFreqAppEndTime = 23;
		}
		return lowFreqAppEndTime;
	}
	/**
	 * Example: {"restartThreshold":15} gives 15, and an empty object gives 10.
	 */
	public final int getRestartThreshold(){
		int restartThreshold = readRestartThreshold();
		if(restartThreshold == 0){
			restartThreshold = 10;
		}
		return restartThreshold;
	}
}
