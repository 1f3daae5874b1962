/*
 * Supplies the CPU-usage notification settings by reading the JSON string stored under the
 * frequent-app notification preference and pulling out one field per call. Each public getter
 * calls its private reader, which fetches the preference and parses it from scratch, so a change
 * to the stored JSON shows up on the next call. A missing key, an unparsable string or a stored 0
 * all come back from the reader as 0, and the getter then replaces 0 with a fixed default. The
 * single shared instance keeps the ApplicationEx passed on the first getInstance call.
 */
package com.cyterex.util.notification;

import com.cyterex.clean.ApplicationEx;

import org.json.JSONObject;

public final class CpuUsageConfig {
	/**
	 * Lazily created shared instance, filled by the first getInstance call.
	 */
	private static CpuUsageConfig instance = null;
	private ApplicationEx app;
	
	private CpuUsageConfig(ApplicationEx app){
		this.app = app;
	}
	
	
	/**
	 * Only the app passed on the first call is kept; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static CpuUsageConfig getInstance(ApplicationEx app){
		
		if(instance == null){
			instance = new CpuUsageConfig(app);
		}
		return instance;
	}
	/**
	 * Every reader uses the same pattern: fetch the stored string, parse it, read one key, and
	 * return 0 on any failure so the public getter can substitute its default.
	 */
	private int readCpuUsageThreshold(){
		int cpuUsageThreshold = 0;
		
		// When the preference is absent the default string comes back, which JSONObject cannot
		// parse; the exception is swallowed and the method returns 0.
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObjct;
			try {
				jObjct = new JSONObject(json);
				// optInt also yields 0 when the key is absent or its value cannot be read as a
				// number.
				cpuUsageThreshold = jObjct.optInt("cpuUsageThreshold", 0);
			} catch (Exception e) {
				
			}
			
		}
		
		return cpuUsageThreshold;
	}
	private long readContinuousCheck(){
		long continuousCheck = 0;
		
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObjct;
			try {
				jObjct = new JSONObject(json);
				continuousCheck = jObjct.optLong("continuousCheck", 0);
			} catch (Exception e) {
				
			}
			
		}
		return continuousCheck;
	}
	private int readContinuousCheckTimes(){
		int continuousCheckTimes = 0;
		
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObjct;
			try {
				jObjct = new JSONObject(json);
				continuousCheckTimes = jObjct.optInt("continuousCheckTimes", 0);
			} catch (Exception e) {
			}
		}
		return continuousCheckTimes;
		
	}
	private int readJumpValue(){
		int jumpValue = 0;
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObjct;
			try {
				jObjct = new JSONObject(json);
				jumpValue = jObjct.optInt("jumpValue", 0);
			} catch (Exception e) {
				
			}
		}
		return jumpValue;
	}
	private int readStartTime(){
		int startTime = 0;
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObjct;
			try {
				jObjct = new JSONObject(json);
				startTime = jObjct.optInt("startTime", 0);
			} catch (Exception e) {
				
			}
			
		}
		return startTime;
	}
	private int readEndTime(){
		int endTime = 0;
		String json = NotificationPrefs.getFreqAppNotification(app);
		if(json != null){
			JSONObject jObjct;
			try {
				jObjct = new JSONObject(json);
				endTime = jObjct.optInt("endTime", 0);
			} catch (Exception e) {
			}
		}
		return endTime;
	}
	
	/**
	 * Because 0 is the "not set" marker, a stored value of 0 can never be chosen; it always turns
	 * into the default, here 21.
	 */
	public final int getEndTime(){
		int endTime = readEndTime();
		if(endTime == 0){
			endTime = 21;
		}
		return endTime;
	}
	public final int getStartTime(){
		int startTime = readStartTime();
		if(startTime == 0){
			startTime = 6;
		}
		return startTime;
	}
	public final int getContinuousCheckTimes(){
		int continuousCheckTimes = readContinuousCheckTimes();
		if(continuousCheckTimes == 0){
			continuousCheckTimes = 3;
		}
		return continuousCheckTimes;
	}
	public final long getContinuousCheck(){
		long continuousCheck = readContinuousCheck();
		if(continuousCheck == 0){
			// Default of 10 * 1000 = 10,000, returned as a long.
			continuousCheck = 10 * 1000;
		}
		return continuousCheck;
	}
	public final int getJumpValue(){
		int jumpValue = readJumpValue();
		if(jumpValue == 0){
			jumpValue = 5;
		}
		return jumpValue;
	}
	public final int getCpuUsageThreshold(){
		int cpuUsageThreshold = readCpuUsageThreshold();
		if(cpuUsageThreshold == 0){
			cpuUsageThreshold = 30;
		}
		// Example: JSON {"cpuUsageThreshold":45} gives 45, while {} or an unparsable string gives
		// 30.
		return cpuUsageThreshold;
	}
}
