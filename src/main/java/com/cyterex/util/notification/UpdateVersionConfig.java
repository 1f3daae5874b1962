/*
 * Supplies the update-version notification window from the JSON stored under the update-version
 * preference. Each getter calls a private reader that parses the string anew and reads one int
 * key, with 0 when parsing fails or the key is missing. The getter turns 0 into its default, 8 for
 * the start and 22 for the end.
 */
package com.cyterex.util.notification;

import com.cyterex.clean.ApplicationEx;

import org.json.JSONObject;

public final class UpdateVersionConfig {
	/**
	 * Shared instance, created on first use.
	 */
	private static UpdateVersionConfig instance = null;
	private ApplicationEx app;
	private UpdateVersionConfig(ApplicationEx app){
		this.app = app;
	}
	/**
	 * The first app passed is stored; later arguments are ignored.
	 */
	public static UpdateVersionConfig getInstance(ApplicationEx app){
		if(instance == null){
			instance = new UpdateVersionConfig(app);
		}
		return instance;
	}
	
	private int readStartTime(){
		int startTime = 0;
		String json = NotificationPrefs.getUpdateVersionNotification(app);
		// Unlike the other readers in this package there is no null check before parsing; any
		// exception is printed and 0 is returned.
		try{
			JSONObject jObj = new JSONObject(json);
			startTime = jObj.optInt("startTime", 0);
		}catch(Exception e){
			e.printStackTrace();
		}
		return startTime;
	}
	private int readEndTime(){
		int endTime = 0;
		String json = NotificationPrefs.getUpdateVersionNotification(app);
		try{
			JSONObject jObj = new JSONObject(json);
			endTime = jObj.optInt("endTime", 0);
		}catch(Exception e){
			e.printStackTrace();
		}
		return endTime;
	}
	
	public int getEndTime(){
		int endTime = readEndTime();
		if(endTime == 0){
			// Example: an absent preference fails to parse, readEndTime returns 0, and 22 is
			// returned.
			endTime = 22;//默认
		}
		return endTime;
	}
	public int getStartTime(){
		int startTime = readStartTime();
		if(startTime == 0){
			startTime = 8;//默认
		}
		return startTime;
	}
	
}
