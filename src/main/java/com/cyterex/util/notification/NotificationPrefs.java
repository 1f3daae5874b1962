/*
 * Maps each notification type to the preference key that holds its JSON configuration string, read
 * through ApplicationEx.getPrefs(). Each method returns the stored string, or the default passed
 * to getString when the key is absent.
 */
package com.cyterex.util.notification;

import com.cyterex.clean.ApplicationEx;

public final class NotificationPrefs {
	public static String getUpdateVersionNotification(ApplicationEx context){
		// The key strings must match those the writer of these preferences uses, exactly as
		// spelled, or the readers in this package fall back to their defaults.
		return ApplicationEx.getPrefs().getString("updateVersionNotification", "");
	}
	
	public static String getHighMemoryUsageNotification(ApplicationEx context){
		return ApplicationEx.getPrefs().getString("hightMemoryUsageNotification","");
	}
	
	
	public static String getFreqAppNotification(ApplicationEx context){
		return ApplicationEx.getPrefs().getString("freqAppNotification","");
		
	}
	
	public static String getJunkCleanNotification(ApplicationEx context){
		return ApplicationEx.getPrefs().getString("junkCleanNotification", "");
	}
	public static String getHighTempNotification(ApplicationEx context){
		return ApplicationEx.getPrefs().getString("highTempNotification","");
	}
}
