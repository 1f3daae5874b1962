/*
 * Tracks screen, phone-call and flip-cover state for MainService and uses it to decide when to
 * open QuickChargingActivity. One instance is shared through getInstance. Its constructor
 * registers a broadcast receiver for screen and cover actions and a telephony listener for call
 * state, and release clears the shared instance and removes both. On screen-off the receiver opens
 * the charging screen only when every condition passes, while a ringing call or a closing cover
 * asks it to close again. The flags these callbacks write are read back through isCoverOpen and
 * isScreenOff.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.activity.QuickChargingActivity;
import com.cyterex.clean.model.event.FlagRecord;
import com.cyterex.clean.service.MainService;
import com.cyterex.util.AppIconLoader;

import java.util.ArrayList;
import java.util.List;

public final class ChargingStateMonitor {
	
	
	private MainService service;
	
	private boolean coverOpen = true;
	private boolean callActive = false;
	private boolean screenOff = false;
	
	private PhoneStateListener phoneListener;
	
	private static ChargingStateMonitor instance = null;
	
	/**
	 * Starts with the cover assumed open and no call in progress. screenOff stays false until the
	 * first screen broadcast arrives, whatever the real screen state is.
	 */
	private ChargingStateMonitor(MainService srv) {
		service = srv;
		
		coverOpen = true;
		callActive = false;
		// Events
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction("com.samsung.cover.OPEN");
		intentFilter.addAction("com.samsung.ssrm.COVER_OPEN");
		intentFilter.addAction("com.huawei.android.cover.STATE");
		intentFilter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
		// The screenReceiver field initialiser runs before this constructor body, so the receiver
		// is already non-null here. Each instance built after release registers afresh.
		service.registerReceiver(screenReceiver, intentFilter);			
		
		((TelephonyManager)service.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener = new PhoneStateListener() {
			@Override
		    public void onCallStateChanged(int state, String incomingNumber) {
		        switch (state) {
		            case TelephonyManager.CALL_STATE_IDLE:
		            	callActive = false;
		                break;
		            case TelephonyManager.CALL_STATE_RINGING:
		            	callActive = true;
		            	// A ringing call also sends the finish-quick-charging broadcast so an open
		            	// charging screen can close. Going off-hook only marks the call as active.
		            	service.sendBroadcast(new Intent("com.cyterex.clean.action_finish_quick_charging"));
		                break;
		            case TelephonyManager.CALL_STATE_OFFHOOK:
		            	callActive = true;
		                break;
		        }
		    }
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * Creates the instance on the first call only. Later calls ignore srv until release resets the
	 * instance.
	 */
	public static ChargingStateMonitor getInstance(MainService srv) {
		if(instance == null){
			instance = new ChargingStateMonitor(srv);
		}
		return instance;
	}

	/**
	 * Reports whether an app that handles ACTION_CALL is in the foreground. Any exception makes it
	 * return false.
	 */
	private final boolean isDialerForeground()
	{
		try{
	        	List<ResolveInfo> list = this.service.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_CALL), PackageManager.GET_ACTIVITIES);
	        if ((this.service == null) || (list == null)) {
	            return false;
	        }
	        List dftIds = new ArrayList();
		for (ResolveInfo resolveInfo : list) {
	          	 dftIds.add(resolveInfo.activityInfo.packageName);
		}
		// On API levels above 20 it compares the first running process name with the call-handler
		// packages. On older levels it uses the top activity of the most recent task.
		if (Build.VERSION.SDK_INT > 20) {
			List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
			if (runningAppProcesses == null || runningAppProcesses.size() == 0)
			{
				return false;
			}
			return dftIds.contains(runningAppProcesses.get(0).processName);
		} else {
			List runningTasks = ((ActivityManager)service.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
			if (runningTasks == null || runningTasks.size() == 0)
			{
				return false;
			}
			return dftIds.contains(((ActivityManager.RunningTaskInfo)runningTasks.get(0)).topActivity.getPackageName());
		}
		 
		}catch(Exception e){
			e.printStackTrace();
			
		}
		return false;
	}
	
	public boolean isCoverOpen(){
		return coverOpen;
	}
	
	public boolean isScreenOff(){
		return screenOff;
	}
	
	/**
	 * Errors from unregistering are swallowed, so calling release twice does not throw.
	 */
	public void release(){
		instance = null;
		try{
			service.unregisterReceiver(screenReceiver);
		}catch(Exception e){
		}
		try{
			((TelephonyManager)service.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}catch(Exception e){
		}
	}
	
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			
			final String action = intent.getAction();
			ApplicationEx app = (ApplicationEx)service.getApplication();
			
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				EventBus.getDefault().post(new FlagRecord(false));
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				// screenOff turns false only on unlock, not on SCREEN_ON, so a lit but still
				// locked screen still reads as off.
				screenOff = false;
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				screenOff = true;

				EventBus.getDefault().post(new FlagRecord(true));
				// The charging screen opens only when all of these hold: service.isTorchOn() is
				// true, no call handler is in front, and no call is active. The boost_charging
				// preference must also be on; when it was never stored,
				// AppIconLoader.isBoostChargingDefault() decides instead. Finally, the app must
				// hold no charging activity and the cover must be open.
				if(service.isTorchOn() && !isDialerForeground() && !callActive && (ApplicationEx.getPrefs().contains("boost_charging")
						? ApplicationEx.getPrefs().getBoolean("boost_charging", true) : AppIconLoader.isBoostChargingDefault())
						&& app.getChargingActivity() == null && coverOpen){
					
					try{
							Intent chargingIntent = new Intent();
							chargingIntent.setFlags(268435456);
							chargingIntent.setClass(context, QuickChargingActivity.class);
							context.startActivity(chargingIntent);
						
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			} else if(action.equals("com.samsung.cover.OPEN")) {
				// A missing coverOpen extra defaults to false, so these cover actions count as
				// closed unless the extra says otherwise.
				coverOpen = intent.getBooleanExtra("coverOpen", false);
				if(!coverOpen) {
					service.sendBroadcast(new Intent("com.cyterex.clean.action_finish_quick_charging"));
				}
			} else if(action.equals("com.samsung.ssrm.COVER_OPEN")) {
				coverOpen = intent.getBooleanExtra("coverOpen", false);
				if(!coverOpen) {
					service.sendBroadcast(new Intent("com.cyterex.clean.action_finish_quick_charging"));
				}
			} else if(action.equals("com.huawei.android.cover.STATE")) {
				coverOpen = intent.getBooleanExtra("coverOpen", false);
				// This action finishes the held charging activity directly instead of broadcasting
				// the finish action, and only when one exists.
				if(!coverOpen && app.getChargingActivity() != null) {
					app.getChargingActivity().finish();
				}
			} else if(action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
				// Here the state comes from an integer extra where 0 means open, so a missing
				// extra also reads as open.
				coverOpen = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0) == 0;
				if(!coverOpen) {
					service.sendBroadcast(new Intent("com.cyterex.clean.action_finish_quick_charging"));
				}
			}
		}
	};
}
