/*
 * Supplies the high-memory-usage notification settings from the JSON stored under that
 * notification's preference. Each getter has a private reader parse the stored string anew and
 * read one int key, with 0 for any parse failure or missing key. The getter then swaps 0 for a
 * default: 2 for the jump value, 6 for the start time and 22 for the end time.
 */
package com.cyterex.util.notification;

import com.cyterex.clean.ApplicationEx;

import org.json.JSONObject;

public final class HighMemoryConfig {
	/**
	 * Lazily created shared instance bound to the first ApplicationEx passed in.
	 */
	private static HighMemoryConfig instance = null;
	private ApplicationEx app;
	private HighMemoryConfig(ApplicationEx app){
		this.app = app;
	}
	
	/**
	 * Later calls ignore their app argument and return the existing instance.
	 */
	public static HighMemoryConfig getInstance(ApplicationEx app){
		if(instance == null){
			instance = new HighMemoryConfig(app);
		}
		return instance;
	}
	
	private int readJumpValue(){
		int jumpValue = 0;
		// When the preference is absent the default string cannot be parsed; the exception is
		// swallowed and 0 is returned.
		String json = NotificationPrefs.getHighMemoryUsageNotification(app);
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
	
	private int readStartTime(){
		int startTime = 0;
		String json = NotificationPrefs.getHighMemoryUsageNotification(app);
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
		String json = NotificationPrefs.getHighMemoryUsageNotification(app);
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
	
	
	public final int getJumpValue(){
		int jumpValue = readJumpValue();
		// Example: {"jumpValue":4} gives 4; a missing key, a bad string or an explicit 0 gives 2.
		if(jumpValue == 0){//默认
			jumpValue = 2;
		}
		return jumpValue;
	}
	
	public final int getStartTime(){
		int startTime = readStartTime();
		if(startTime == 0){
			startTime = 6;
		}
		return startTime;
	}
	
	public final int getEndTime(){
		int endTime = readEndTime();
		if(endTime == 0){
			endTime = 22;
		}
		return endTime;
	}
}
