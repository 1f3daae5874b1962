/*
 * Supplies the high-temperature notification settings from the JSON stored under that
 * notification's preference. Each public getter calls a private reader that fetches and reparses
 * the stored string, reads a single key with optInt or optLong, and yields 0 on any failure. The
 * getter then replaces 0 with a default, one of which comes from
 * ApplicationEx.defaultTempThreshold. The one shared instance keeps the app from the first
 * getInstance call.
 */
package com.cyterex.util.notification;

import com.cyterex.clean.ApplicationEx;

import org.json.JSONObject;

public final class HighTempConfig {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static HighTempConfig instance = null;
	private ApplicationEx app;
	
	private HighTempConfig(ApplicationEx app){
		this.app = app;
	}
	
	/**
	 * Only the first app argument is stored; later calls return the same instance whatever they
	 * pass.
	 */
	public static HighTempConfig getInstance(ApplicationEx app){
		if(instance == null){
			instance = new HighTempConfig(app);
		}
		return instance;
	}
	
	
	/**
	 * optLong keeps values beyond int range, which matters for the millisecond-scale default used
	 * by the getter.
	 */
	private long readLastBoostOverTime(){
		long lastBoostOverTime = 0;
		String json = NotificationPrefs.getHighTempNotification(app);
		if(json != null){
			JSONObject jObject;
			try {
				jObject = new JSONObject(json);
				lastBoostOverTime = jObject.optLong("lastBoostOverTime", 0);
			} catch (Exception e) {
			}
		}
		return lastBoostOverTime;
	}
	
	private int readJumpValue(){
		int jumpValue = 0;
		String json = NotificationPrefs.getHighTempNotification(app);
		if(json != null){
			JSONObject jObject;
			try {
				jObject = new JSONObject(json);
				jumpValue = jObject.optInt("jumpValue", 0);
			} catch (Exception e) {
			}
		}
		return jumpValue;
	}
	
	
	private long readContinuousCheck(){
		long continuousCheck = 0;
		String json = NotificationPrefs.getHighTempNotification(app);
		if(json != null){
			JSONObject jObject;
			try {
				jObject = new JSONObject(json);
				continuousCheck = jObject.optLong("continuousCheck", 0);
			} catch (Exception e) {
			}
		}
		return continuousCheck;
	}
	
	private int readContinuousCheckTimes(){
		int continuousCheckTimes = 0;
		String json = NotificationPrefs.getHighTempNotification(app);
		if(json != null){
			JSONObject jObject;
			try {
				jObject = new JSONObject(json);
				continuousCheckTimes = jObject.optInt("continuousCheckTimes", 0);
			} catch (Exception e) {
			}
		}
		return continuousCheckTimes;
	}
	
	/**
	 * Reads the "cpuUsageThreshold" key from the high-temperature JSON, not from the CPU-usage
	 * preference.
	 */
	private int readCpuUsageThreshold(){
		int cpuUsageThreshold = 0;
		String json = NotificationPrefs.getHighTempNotification(app);
		if(json != null){
			JSONObject jObject;
			try {
				jObject = new JSONObject(json);
				cpuUsageThreshold = jObject.optInt("cpuUsageThreshold", 0);
			} catch (Exception e) {
			}
		}
		return cpuUsageThreshold;
	}
	
	private int readStartTime(){
		int startTime = 0;
		String json = NotificationPrefs.getHighTempNotification(app);
		if(json != null){
			JSONObject jObject;
			try {
				jObject = new JSONObject(json);
				startTime = jObject.optInt("startTime", 0);
			} catch (Exception e) {
			}
		}
		return startTime;
	}
	
	private int readEndTime(){
		int endTime = 0;
		String json = NotificationPrefs.getHighTempNotification(app);
		if(json != null){
			JSONObject jObject;
			try {
				jObject = new JSONObject(json);
				endTime = jObject.optInt("endTime", 0);
			} catch (Exception e) {
			}
		}
		return endTime;
	}
	
	/**
	 * Any exception while parsing is swallowed, leaving 0 so getTempThreshold falls back to the
	 * application-wide default.
	 */
	private int readTempThreshold(){
		int tempThreshold = 0;
		String json = NotificationPrefs.getHighTempNotification(app);
		if(json != null){
			JSONObject jObject;
			try {
				jObject = new JSONObject(json);
				tempThreshold = jObject.optInt("tempThreshold", 0);
			} catch (Exception e) {
			}
		}
		return tempThreshold;
	}
	
	public final long getLastBoostOverTime(){
		long lastBoostOverTime = readLastBoostOverTime();
		if(lastBoostOverTime == 0){
			// Default is 10 * 60 * 1000 = 600,000.
			lastBoostOverTime = 10 * 60 * 1000;
		}
		return lastBoostOverTime;
	}
	public final int getContinuousCheckTimes(){
		int continuousCheckTimes = readContinuousCheckTimes();
		if(continuousCheckTimes == 0){
			continuousCheckTimes = 2;
		}
		return continuousCheckTimes;
	}
	public final long getContinuousCheck(){
		long continuousCheck = readContinuousCheck();
		if(continuousCheck==0){
			// Default of 10 * 1000 = 10,000 when the stored value is missing, unreadable or 0.
			continuousCheck = 10*1000;
		}
		return continuousCheck;
	}
	public final int getCpuUsageThreshold(){
		int cpuUsageThreshold = readCpuUsageThreshold();
		if(cpuUsageThreshold == 0){
			// Default is 5 here, against 30 in the CPU-usage config, because the two read separate
			// preferences.
			cpuUsageThreshold = 5;
		}
		return cpuUsageThreshold;
	}
	public final int getJumpValue(){
		int jumpValue = readJumpValue();
		if(jumpValue == 0){//默认
			jumpValue = 3;
		}
		return jumpValue;
	}
	
	public final int getEndTime(){
		int endTime = readEndTime();
		if(endTime == 0){
			// With neither key set, getStartTime and getEndTime both return 7, so callers see
			// equal start and end values.
			endTime = 7;
		}
		return endTime;
	}
	public final int getStartTime(){
		
		int startTime = readStartTime();
		if(startTime == 0){//默认开启时间
			startTime = 7;
		}
		return startTime;
	}
	
	public final int getTempThreshold(){
		int tempThreshold = readTempThreshold();
		if(tempThreshold == 0){
			// The fallback is a static on ApplicationEx, so it is shared with any other code that
			// reads that field.
			tempThreshold = ApplicationEx.defaultTempThreshold;
		}
		return tempThreshold;
	}
}
