/*
 * Supplies the junk-clean notification settings, two start/end pairs (plain and "regular"), from
 * the JSON stored under the junk-clean notification preference. Each getter calls a private reader
 * that fetches and reparses the stored string, reads one int key and returns 0 when parsing fails
 * or the key is missing. The getter replaces 0 with a default: 8 to 23 for the plain pair, 6 to 22
 * for the regular pair. The shared instance holds the app from the first getInstance call.
 */
package com.cyterex.util.notification;

import com.cyterex.clean.ApplicationEx;

import org.json.JSONObject;

public final class JunkCleanConfig {
	/**
	 * Lazily created shared instance.
	 */
	private static JunkCleanConfig instance = null;
	private ApplicationEx app;
	private JunkCleanConfig(ApplicationEx app){
		this.app = app;
	}
	
	/**
	 * Returns the existing instance after the first call; the app argument is then ignored.
	 */
	public static JunkCleanConfig getInstance(ApplicationEx app){
		if(instance == null){
			instance = new JunkCleanConfig(app);
		}
		
		return instance;
	}
	
	private int readRegularStartTime(){
		int regularStartTime = 0;
		
		// The stored string is fetched and parsed again on every call, so changes to the
		// preference take effect on the next getter call.
		String json = NotificationPrefs.getJunkCleanNotification(app);
		if(json != null){
			JSONObject jObject;
			try {
				jObject = new JSONObject(json);
				// optInt gives 0 for a missing or non-numeric key, the same as a swallowed parse
				// exception.
				regularStartTime = jObject.optInt("regularStartTime", 0);
			} catch (Exception e) {
			}
		}
		return regularStartTime;
	}
	
	private int readRegularEndTime(){
		int regularEndTime = 0;
		
		String json = NotificationPrefs.getJunkCleanNotification(app);
		if(json != null){
			JSONObject jObject;
			try {
				jObject = new JSONObject(json);
				regularEndTime = jObject.optInt("regularEndTime", 0);
			} catch (Exception e) {
			}
		}
		return regularEndTime;
	}
	private int readStartTime(){
		int startTime = 0;
		
		String json = NotificationPrefs.getJunkCleanNotification(app);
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
		
		String json = NotificationPrefs.getJunkCleanNotification(app);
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
	 * Since 0 marks "unset", an explicit 0 stored in the JSON also becomes 23.
	 */
	public final int getEndTime(){
		int endTime = readEndTime();
		if(endTime == 0){
			endTime = 23;
		}
		return endTime;
	}
	public final int getStartTime(){
		int startTime = readStartTime();
		if(startTime == 0){
			startTime = 8;
		}
		return startTime;
	}
	public final int getRegularEndTime(){
		int regularEndTime = readRegularEndTime();
		if(regularEndTime == 0){
			regularEndTime = 22;
		}
		return regularEndTime;
	}
	
	public final int getRegularStartTime(){
		int regularStartTime = readRegularStartTime();
		// Example: {"regularStartTime":9} gives 9, while an unparsable string gives 6.
		if(regularStartTime == 0){
			regularStartTime = 6;
		}
		return regularStartTime;
	}
}
