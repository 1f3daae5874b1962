/*
 * Runs the background monitoring loop of MainService. A receiver registered in the constructor
 * reacts to a periodic check action, a daily check action and several actions fired by one-off
 * alarms. On those it samples device temperature, memory use and per-process CPU ticks read from
 * /proc. When a reading crosses thresholds held in the config singletons, the code fills a
 * ScanRecord and hands it to notifyIfAllowed, which applies per-kind gaps and daily counts kept in
 * SharedPreferences, records the showing and calls showNotification. EventBus handlers let
 * activities start and stop a process scan, ask for boost lists and stop packages, until release()
 * drops the instance and both subscriptions.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.clean.activity.CPUBoostActivity;
import com.cyterex.clean.activity.GameBoostActivity;
import com.cyterex.clean.activity.JunkClearActivity;
import com.cyterex.clean.activity.NetSpeedActivity;
import com.cyterex.clean.activity.PowerBoostActivity;
import com.cyterex.clean.activity.TaskActivity;
import com.cyterex.clean.locker.list.DeviceUtils;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.ProcessInfo;
import com.cyterex.clean.model.bean.ScanRecord;
import com.cyterex.clean.model.event.CounterState;
import com.cyterex.clean.model.event.CoolerBoostEvent;
import com.cyterex.clean.model.event.CountHolder2;
import com.cyterex.clean.model.event.IdHolder;
import com.cyterex.clean.model.event.IgnoredEvent;
import com.cyterex.clean.model.event.ItemGroup;
import com.cyterex.clean.model.event.ItemListHolder2;
import com.cyterex.clean.model.event.LevelHolder;
import com.cyterex.clean.model.event.MemoryChangedEvent;
import com.cyterex.clean.model.event.ModelBase;
import com.cyterex.clean.model.event.NameHolder2;
import com.cyterex.clean.model.event.Pair;
import com.cyterex.clean.model.event.ProcessInfoHolder;
import com.cyterex.clean.model.event.ServicePingEvent;
import com.cyterex.clean.model.event.SizePair;
import com.cyterex.clean.model.event.StartProcessScanEvent;
import com.cyterex.clean.model.event.StopProcessScanEvent;
import com.cyterex.clean.model.event.TextHolder;
import com.cyterex.clean.service.MainService;
import com.cyterex.rating.RatePrefs;
import com.cyterex.update.UpdateDialogActivity;
import com.cyterex.update.UpdateManager;
import com.cyterex.util.AppLists;
import com.cyterex.util.AppVersionUtils;
import com.cyterex.util.DateUtils;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.DeviceTemperature;
import com.cyterex.util.IconLoader;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.PhotoUtils;
import com.cyterex.util.ProcessUtils;
import com.cyterex.util.badge.JunkDotHelper;
import com.cyterex.util.notification.CpuUsageConfig;
import com.cyterex.util.notification.FreqAppConfig;
import com.cyterex.util.notification.HighMemoryConfig;
import com.cyterex.util.notification.HighTempConfig;
import com.cyterex.util.notification.JunkCleanConfig;
import com.cyterex.util.notification.UpdateVersionConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State is touched from the receiver callback, from plain threads and Timers this class starts,
 * and from EventBus async and main-thread handlers; only notifyIfAllowed, isNotifyLimitReached and
 * canShowNotification lock this object, and processScanStopped is the only volatile field.
 */
public class ResourceMonitor {
	
	private ApplicationEx app;
	private MainService mainService;
	/**
	 * Counts COMMON_SCHEDULED_CHECK broadcasts since construction; the receiver and refreshCache
	 * test it modulo 2, 4, 10, 30 and 120 to run some work only on every n-th tick, e.g. tick 20
	 * passes the 2, 4 and 10 tests but not the 30 one.
	 */
	private long tickCount;
	/**
	 * Filled by refreshProcessCpu and left sorted by CPU percent, highest first, so coolDown and
	 * checkCpuBoost can read the top consumer at index 0.
	 */
	private List<ProcessInfo> processList = new ArrayList<>();
    /**
     * Same shape as processList but refilled by refreshAllProcessCpu; only updateBoostLists reads
     * it, for its top entry.
     */
    private List<ProcessInfo> allProcessList = new ArrayList<>();
	/**
	 * Snapshot of processList taken at the end of each checkCpuBoost run; the next run looks up
	 * the same package in it to measure how far that package's CPU figure jumped.
	 */
	private List<ProcessInfo> previousProcessList = new ArrayList<>();
	/**
	 * Holds zero or one copy of processList's top entry, written by updateBoostLists(1) and posted
	 * when a LevelHolder with level 1 arrives.
	 */
	private List<ProcessInfo> memBoostList  = new ArrayList<>();
	/**
	 * Holds zero or one copy of allProcessList's top entry; posted as ItemListHolder2 when
	 * updateBoostLists runs with type 2.
	 */
	private List<ProcessInfo> cpuBoostList = new ArrayList<>();
	/**
	 * The single process checkCpuBoost picked as jumping; scheduleCpuRecheck samples its pid
	 * again, and a level 1 LevelHolder posts it when memBoostList is empty.
	 */
	private List<ProcessInfo> cpuTopList  = new ArrayList<>();
	/**
	 * Result of the latest process scan, published before the per-process memory loop starts, so a
	 * type 0 ItemGroup can map a pid back to its package.
	 */
	private List<ProcessInfo> scannedProcesses = new ArrayList<>();
	/**
	 * Written by the StopProcessScanEvent handler and read by the scan loop on another EventBus
	 * thread; volatile makes the write visible to that loop between iterations.
	 */
	private volatile boolean processScanStopped = false;
	private ActivityManager activityManager;
	/**
	 * Set by refreshProcessCpu and cleared at the start of each tick, so checkCpuBoost resamples
	 * only when the temperature path has not already done so during the same tick.
	 */
	private boolean isScanning = false;
    /**
     * Supplies random numbers, rarely-used app counts and the restart records that
     * reportRunningApps writes and checkRestartServiceNotify and checkAutoStartService read.
     */
    private IconLoader processHelper;
    
	/**
	 * Threshold, jump value, repeat count, repeat delay and hour window for each notice kind come
	 * from these singletons, all fetched once in the constructor.
	 */
	private CpuUsageConfig cpuConfig;
	private FreqAppConfig appUsageConfig;
	private HighMemoryConfig memConfig;
	private HighTempConfig tempConfig;
	private JunkCleanConfig junkConfig;
	private UpdateVersionConfig updateConfig;
	
	/**
	 * Cleared by release(), so the next getInstance call builds a fresh monitor and registers it
	 * again.
	 */
	private static ResourceMonitor instance = null;
	
	/**
	 * The argument only matters on the call that creates the instance; later calls return the
	 * existing monitor whatever service they pass.
	 */
	public static synchronized ResourceMonitor getInstance(MainService mainService) {
		if(null == instance) {
			instance = new ResourceMonitor(mainService);
		}
		
		return instance;
	}
	
	/**
	 * The receiver object is built first but only registered after the helpers and configs it uses
	 * are set, and tickCount and the two running flags are reset before registration so the first
	 * tick starts from zero. EventBus registration is skipped when this object is already a
	 * subscriber.
	 */
	private ResourceMonitor(MainService mainService) {
		this.mainService = mainService;
		this.app = (ApplicationEx) mainService.getApplication();
		this.activityManager = (ActivityManager) mainService.getSystemService(Context.ACTIVITY_SERVICE);
		scheduleReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, final Intent intent) {
				// Both blocks lock the receiver object itself, since this inside the anonymous
				// class is the BroadcastReceiver; the inner one re-enters the same monitor, and
				// neither excludes the ResourceMonitor's own synchronized methods.
				synchronized (this) {
					synchronized (this) {
						try {
							// Any exception in this handler, a null action included, lands in the
							// catch at the bottom, so one failing step skips the remaining steps
							// of that broadcast; work already handed to a thread carries on.
							if (intent.getAction().equals("android.intent.action.COMMON_SCHEDULED_CHECK")) {
								// Cleared each tick so that checkCpuBoost later in this tick
								// resamples unless refresh() has already done so through
								// checkTemperature.
								isScanning = false;
								tickCount ++;

								//Scan SimilarPhotos
								if (DateUtils.isInHourRange(3, 5)) {
									boolean sevenDays = false;
									boolean oneDay = false;
									SharedPreferences sp = ApplicationEx.getPrefs(app);
									try {
										long sevenDaysScanTime = sp.getLong("sevenDaysScanTime", 0);
										long everyDaysScanTime = sp.getLong("everyDaysScanTime", 0);

										if (System.currentTimeMillis() - sevenDaysScanTime >= AlarmManager.INTERVAL_DAY * 7) {
											sevenDays = true;
										}
										if (sevenDays == false) {
											sp.edit().putBoolean("isShouldShowSimilarPictureCard", true).apply();
										}

										if (System.currentTimeMillis() - everyDaysScanTime >= AlarmManager.INTERVAL_DAY) {
											oneDay = true;
										}
										if (oneDay) {
											sp.edit().putLong("everyDaysScanTime", System.currentTimeMillis()).apply();
											PhotoUtils.initSimilarCache(context);
											if (sevenDays == false) {
												sp.edit().putLong("sevenDaysScanTime", System.currentTimeMillis()).apply();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// With no task running, every tick refreshes temperature, checks
								// memory and starts the auto-lock (below Lollipop only on even
								// ticks such as 2, 4, 6); with a task running the first two run
								// only outside hours 1 to 6 and on every fourth tick, e.g. tick 8
								// but not tick 6.
								if ( !mainService.isTaskRunning() ) {
									refresh();
									checkMemoryBoost();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
										mainService.startAutoLock();
									else if (tickCount%2 == 0) mainService.startAutoLock();
								}
								else if (mainService.isTaskRunning()
										&& !DateUtils.isInHourRange(1, 6)
										&& tickCount%4 == 0) {
									refresh();
									checkMemoryBoost();
								}

								// Every tenth tick the CPU check runs once the 30-minute notice
								// gap has passed, except in hours 1 to 6 while a task runs;
								// running services are recorded on a new thread only while a task
								// runs outside those hours, since reportRunningApps returns early
								// otherwise.
								if (tickCount%10 == 0) {
									if (canShowNotification() && (! DateUtils.isInHourRange(1, 6) || (DateUtils.isInHourRange(1, 6) && !mainService.isTaskRunning()))) {
										checkCpuBoost();
									}
									if (mainService.isTaskRunning() && (! DateUtils.isInHourRange(1, 6))) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												reportRunningApps();
											}
										}).start();
									}
								}
								// Every thirtieth tick, with the screenoff_autokill preference on,
								// a running task and outside hours 1 to 6,
								// MainService.refreshCache is called with the autokillreults
								// preference as its first argument.
								if (tickCount%30 == 0) {
									boolean autokill = ApplicationEx.getPrefs(app).getBoolean("screenoff_autokill", false);
									if (mainService.isTaskRunning() && ! DateUtils.isInHourRange(1, 6) && autokill) {
										boolean boost = ApplicationEx.getPrefs(app).getBoolean("autokillreults", false);
										mainService.refreshCache(boost, false);
									}
								}

								// Runs on its own thread every tick so the receiver does not wait
								// on it; the private refreshCache below decides whether anything
								// is recorded.
								new Thread(new Runnable() {
									@Override
									public void run() {
										refreshCache();
									}
								}).start();
							}

							else if (intent.getAction().equals("android.intent.action.DAY_SCHEDULED_CHECK")) {
								// The two wall-clock reads cancel apart from any millisecond
								// between them, leaving a test of whether more than 900000 ms (15
								// minutes) have passed since boot; before that the daily checks
								// are skipped for this broadcast.
								if (System.currentTimeMillis()-System.currentTimeMillis()+ SystemClock.elapsedRealtime() > 900000L) {
									// The six checks run in this order on one thread, 5000 ms
									// apart; checkJunkNotify runs before scheduleRandomJunk, so a
									// junk notice shown a moment earlier already counts when
									// scheduleRandomJunk asks canNotifyToday which alarms to set.
									new Thread(new Runnable() {
										@Override
										public void run() {
											checkJunkNotify();
											SystemClock.sleep(5000L);
											checkAppUsageNotify();
											SystemClock.sleep(5000L);
											checkRestartServiceNotify();
											SystemClock.sleep(5000L);
											scheduleRandomJunk();
											SystemClock.sleep(5000L);
											checkUpdateNotify();
											SystemClock.sleep(5000L);
											checkNetworkNotify();
										}
									}).start();
								}
							}
							
							// These actions come from alarms set by scheduleDailyAlarm and
							// scheduleRetry; an intent carries one action, so at most one of these
							// tests matches.
							if (intent.getAction().equals("android.intent.action.RANDOM_JUNK")) {
								handleAlarmAction("android.intent.action.RANDOM_JUNK");
							}
							
							if (intent.getAction().equals("android.intent.action.RANDOM_JUNK_18")) {
								handleAlarmAction("android.intent.action.RANDOM_JUNK_18");
							}
							
							if (intent.getAction().equals("android.intent.action.RANDOM_UPDATE")) {
								checkAppUpdate();
							}
							
							if (intent.getAction().equals("android.intent.action.RANDOM_APP_RARELY_USED")) {
								checkRarelyUsedApps();
							}
							
							if (intent.getAction().equals("android.intent.action.RANDOM_AUTO_START_SERVICE")) {
								checkAutoStartService();
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
        processHelper = new IconLoader(mainService);
		appUsageConfig = FreqAppConfig.getInstance(app);
		cpuConfig = CpuUsageConfig.getInstance(app);
		memConfig = HighMemoryConfig.getInstance(app);
		tempConfig = HighTempConfig.getInstance(app);
		junkConfig = JunkCleanConfig.getInstance(app);
		updateConfig = UpdateVersionConfig.getInstance(app);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.COMMON_SCHEDULED_CHECK");
		filter.addAction("android.intent.action.DAY_SCHEDULED_CHECK");
		filter.addAction("android.intent.action.RANDOM_JUNK");
		filter.addAction("android.intent.action.RANDOM_JUNK_18");
		filter.addAction("android.intent.action.RANDOM_UPDATE");
		filter.addAction("android.intent.action.RANDOM_APP_RARELY_USED");
		filter.addAction("android.intent.action.RANDOM_AUTO_START_SERVICE");
		
		tickCount = 0;
		tempCheckRunning = false;
		cpuCheckRunning = false;
		mainService.registerReceiver(scheduleReceiver, filter);
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Returns the notification body with three texts in order title, message and action label; API
	 * levels below 21 get one layout and 21 and above another, each with its own three view ids,
	 * so a layout change must keep both id sets in step.
	 */
	private RemoteViews buildRemoteViews(CharSequence title, CharSequence message, CharSequence action) {
		RemoteViews views;
		if (Build.VERSION.SDK_INT < 21) {
			views = new RemoteViews(mainService.getPackageName(), R.layout.ed);
			views.setTextViewText(R.id.a0u, title);
			views.setTextViewText(R.id.a0v, message);
			views.setTextViewText(R.id.a0w, action);
		}
		else {
			views = new RemoteViews(mainService.getPackageName(), R.layout.ec);
			views.setTextViewText(R.id.a0r, title);
			views.setTextViewText(R.id.a0s, message);
			views.setTextViewText(R.id.a0t, action);
		}
		return views;
	}
	
	/**
	 * Runs on the thread checkTemperature starts, taking up to three readings: argument 0 reads
	 * the device temperature, anything else the battery one. Each hot round raises the hit
	 * counter; once it reaches getContinuousCheckTimes, updateBoostLists(1) runs and may post the
	 * temperature notice, otherwise the thread sleeps getContinuousCheck ms. For example with 2
	 * required hits, two hot rounds trigger it; with 4 required, three rounds can never reach it.
	 */
	private void coolDown(int nLoop) {
		int loop = 0;
		int mark = 0;
		
		// at most three temperature readings
		for (int round = 0; round < 3; round++) {
			
			if(nLoop == 0) {
				loop = DeviceTemperature.getTemperature(mainService.getApplicationContext());
			}
			else {
				loop = DeviceTemperature.getBatteryTemperature();
			}
			
			// processList is not resampled inside the loop, so the CPU part of this test sees the
			// same top figure in every round.
			if (loop <= tempConfig.getTempThreshold() || processList.size() <= 0 || processList.get(0).getCpu() <= tempConfig.getCpuUsageThreshold()) {
				break;
			}
			
			mark ++;
			
			if(mark >= tempConfig.getContinuousCheckTimes()) {
				updateBoostLists(1);
				break;
			}
			else {
				SystemClock.sleep(tempConfig.getContinuousCheck());
			}
		}
		
		// Cleared on every exit from the loop, letting checkTemperature start the next cooldown
		// run.
		tempCheckRunning = false;
	}
	
	/**
	 * Builds and posts one notification for a code from notifyIfAllowed. Several codes share a
	 * notify id and cancel it first, so 1, 2, 5 and 7 replace each other under id 11 and 4 and 6
	 * under id 7, while 3, 8, 9 and 10 use ids 6, 9, 12 and 13. Errors anywhere inside are printed
	 * and nothing is posted, while notifyIfAllowed still records the showing.
	 */
	private void showNotification(int nNotifyId, ScanRecord scanRecord) {
        try {
		final NotificationManager manager = (NotificationManager)mainService.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
		Notification result;
    	PendingIntent pendingIntent;
		// Code 1 carries both CustomCommand with value 1 and customCommand with the code; the
		// request code taken from the current time cut to int, together with FLAG_CANCEL_CURRENT,
		// gives each tap intent a fresh PendingIntent.
		if(nNotifyId == 1) {
            manager.cancel(11);
			String message = mainService.getResources().getString(R.string.ll);
			String mem_rop = mainService.getResources().getString(R.string.dn);
			String secondMessage = mainService.getString(R.string.ls, String.valueOf(scanRecord.type));
			intent = new Intent(mainService, TaskActivity.class);
			intent.putExtra("fromNotifyMem", scanRecord.summary);
			intent.putExtra("fromNotifyShowTime", scanRecord.totalSize);
			intent.putExtra("fromWarning", 1);
            intent.putExtra("CustomCommand", 1);
			intent.putExtra("customCommand", nNotifyId);

			pendingIntent = PendingIntent.getActivity(mainService, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			result = new NotificationCompat.Builder(mainService).setSmallIcon(R.drawable.icon).setContentTitle(message).setAutoCancel(true).setContent(buildRemoteViews(message, Html.fromHtml(secondMessage), mem_rop)).setContentIntent(pendingIntent).build();
			manager.notify(11, result);
		}
		else if (nNotifyId == 4) {
            // Both junk branches also set the junk dot through showJunkDot before posting.
            showJunkDot();

			manager.cancel(7);

			String message = mainService.getResources().getString(R.string.ka, String.valueOf(scanRecord.type));
			String junk_clean = mainService.getResources().getString(R.string.f1);
			String secondMessage = mainService.getString(R.string.mv);
			
			intent = new Intent(mainService, JunkClearActivity.class);
			intent.putExtra("fromJunkFeqCheck", scanRecord.summary);
			intent.putExtra("fromNotifyShowTime", scanRecord.totalSize);
			intent.putExtra("fromWarning", 1);
			intent.putExtra("customCommand", nNotifyId);

			pendingIntent = PendingIntent.getActivity(mainService, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			result = new NotificationCompat.Builder(mainService).setSmallIcon(R.drawable.icon).setContentTitle(Html.fromHtml(message)).setAutoCancel(true).setContent(buildRemoteViews(Html.fromHtml(message), Html.fromHtml(secondMessage), junk_clean)).setContentIntent(pendingIntent).build();
			manager.notify(7, result);
		}
		else if (nNotifyId == 3) {
            manager.cancel(6);

			String message = mainService.getString(R.string.qu, String.valueOf(scanRecord.type));
			String secondMessage = mainService.getString(R.string.mu);
			String skip = mainService.getString(R.string.sm);
			
			intent = new Intent(mainService, ApkManagerActivity.class);
			intent.putExtra("fromAppUsageCheck", scanRecord.summary);
			intent.putExtra("fromNotifyShowTime", scanRecord.totalSize);
			intent.putExtra("notification2activity", 1);
			intent.putExtra("fromWarning", 1);
			intent.putExtra("customCommand", nNotifyId);

			pendingIntent = PendingIntent.getActivity(mainService, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			result = new NotificationCompat.Builder(mainService).setSmallIcon(R.drawable.icon).setContentTitle(Html.fromHtml(message)).setAutoCancel(true).setContent(buildRemoteViews(Html.fromHtml(message), secondMessage, skip)).setContentIntent(pendingIntent).build();
			manager.notify(6, result);
		}
		else if (nNotifyId == 7) {

			manager.cancel(11);

			String message = "";
			String secondMessage = "";
			String title = mainService.getResources().getString(R.string.q1);
			message = mainService.getString(R.string.mw, scanRecord.name, String.valueOf(scanRecord.type));
			secondMessage = mainService.getString(R.string.eh);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// From Jelly Bean on, the tap opens the intent PowerBoostActivity builds for the
				// single package in scanRecord.path; older versions open TaskActivity with that
				// package and its count as extras.
				intent = PowerBoostActivity.createIntent(mainService, new String[]{scanRecord.path});
				intent.putExtra("fromToolBar", 1);
				intent.putExtra("fromWarning", 1);
				intent.putExtra("customCommand", nNotifyId);
			} else {
				intent = new Intent(mainService, TaskActivity.class);
				intent.putExtra("fromRestartServiceNotify", scanRecord.summary);
                intent.putExtra("auto_pkg", scanRecord.path);
                intent.putExtra("auto_count", scanRecord.type);
				intent.putExtra("fromNotifyShowTime", scanRecord.totalSize);
				intent.putExtra("fromWarning", 1);
				intent.putExtra("customCommand", nNotifyId);
			}
			pendingIntent = PendingIntent.getActivity(mainService, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			result = new NotificationCompat.Builder(mainService).setSmallIcon(R.drawable.icon).setContentTitle(title).setAutoCancel(true).setContent(buildRemoteViews(title, Html.fromHtml(message), secondMessage)).setContentIntent(pendingIntent).build();
			manager.notify(11, result);
		}
		else if (nNotifyId == 6) {
            showJunkDot();

			manager.cancel(7);

			String message = mainService.getResources().getString(R.string.ka, String.valueOf(scanRecord.type));
			String junk_clean = mainService.getString(R.string.f1);
			String secondMessage = mainService.getString(R.string.mv);
			
			intent = new Intent(mainService, JunkClearActivity.class);
			intent.putExtra("fromJunkCleanNotifyCheck", scanRecord.summary);
			intent.putExtra("fromNotifyShowTime", scanRecord.totalSize);
			intent.putExtra("fromWarning", 1);
			intent.putExtra("customCommand", nNotifyId);

			pendingIntent = PendingIntent.getActivity(mainService, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			result = new NotificationCompat.Builder(mainService).setSmallIcon(R.drawable.icon).setContentTitle(Html.fromHtml(message)).setAutoCancel(true).setContent(buildRemoteViews(Html.fromHtml(message), Html.fromHtml(secondMessage), junk_clean)).setContentIntent(pendingIntent).build();
			manager.notify(7, result);
		}
		else if (nNotifyId == 8) {
            manager.cancel(9);

			String message = mainService.getResources().getString(R.string.ux);
			String secondMessage = mainService.getString(R.string.ss);
			String updater = mainService.getString(R.string.uw);
			
			intent = new Intent(mainService, UpdateDialogActivity.class);
			intent.putExtra("fromCheckUpdateNotify", scanRecord.summary);
			intent.putExtra("fromNotifyShowTime", scanRecord.totalSize);
			intent.putExtra("fromWarning", 1);

			pendingIntent = PendingIntent.getActivity(mainService, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			result = new NotificationCompat.Builder(mainService).setSmallIcon(R.drawable.icon).setContentTitle(message).setAutoCancel(true).setContent(buildRemoteViews(message, secondMessage, updater)).setContentIntent(pendingIntent).build();
			manager.notify(9, result);
		}
		else if (nNotifyId == 2) {

			manager.cancel(11);

			int type = Math.round(scanRecord.type);
			String message = mainService.getString(R.string.ft, String.valueOf(type));
			String secondMessage = mainService.getString(R.string.g5);
			String boost = mainService.getString(R.string.eh);
			
			intent = new Intent(mainService, CPUBoostActivity.class);
			intent.putExtra("coolType", 1);
            intent.putExtra("fromCPUNotify", scanRecord.summary);
			intent.putExtra("fromNotifyShowTime", scanRecord.totalSize);
			intent.putExtra("fromWarning", 1);
			intent.putExtra("customCommand", nNotifyId);
			// The CPU, temperature and game branches take their request code from uptime and use
			// FLAG_UPDATE_CURRENT, so a pending intent with the same code has its extras replaced
			// rather than being cancelled.
			pendingIntent = PendingIntent.getActivity(mainService, (int)SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			result = new NotificationCompat.Builder(mainService).setSmallIcon(R.drawable.icon).setContentTitle(Html.fromHtml(message)).setAutoCancel(true).setContent(buildRemoteViews(Html.fromHtml(message), secondMessage, boost)).setContentIntent(pendingIntent).build();
			manager.notify(11, result);
		}
		else if (nNotifyId == 5) {

			manager.cancel(11);

			String message = "";
			String tempValue = "";
			Spanned secondMessage;
			String cooldown = mainService.getString(R.string.sn);
			String title = mainService.getResources().getString(R.string.t4);
			
			// The temperature shown is the temp_value preference, falling back to the configured
			// threshold, not a new reading; the Fahrenheit branch parses it with Integer.valueOf,
			// so a non-numeric value throws and the outer catch drops the notification.
			if(app.isCelsius()) {
				tempValue = ApplicationEx.getPrefs(app).getString("temp_value", String.valueOf(tempConfig.getTempThreshold()));
				message = mainService.getString(R.string.t5, tempValue);
				secondMessage = Html.fromHtml(message);
			}
			else {
				tempValue = ApplicationEx.getPrefs().getString("temp_value", String.valueOf(tempConfig.getTempThreshold()));
				int fahrenheit = DeviceTemperature.celsiusToFahrenheit(Integer.valueOf(tempValue));
				secondMessage = Html.fromHtml(mainService.getString(R.string.t6, String.valueOf(fahrenheit)));
			}
			
			intent = new Intent(mainService, CPUBoostActivity.class);
			intent.putExtra("coolType", 2);
			intent.putExtra("fromTemperatureNotify", scanRecord.summary);
			intent.putExtra("fromNotifyShowTime", scanRecord.totalSize);
			intent.putExtra("fromWarning", 1);
			intent.putExtra("customCommand", nNotifyId);

			pendingIntent = PendingIntent.getActivity(mainService, (int)SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			result = new NotificationCompat.Builder(mainService).setSmallIcon(R.drawable.icon).setContentTitle(title).setAutoCancel(true).setContent(buildRemoteViews(title, secondMessage, cooldown)).setContentIntent(pendingIntent).build();
			manager.notify(11, result);
		}
		else if (nNotifyId == 9) {

			manager.cancel(12);
			
			String title = mainService.getString(R.string.j2);
			String message = mainService.getString(R.string.j1, DensityUtil.getAppName(mainService, scanRecord.path));
			String optimize = mainService.getString(R.string.dn);
			
			intent = new Intent(mainService, GameBoostActivity.class);
			intent.putExtra("fromWarning", 3);
			intent.putExtra("customCommand", nNotifyId);

			pendingIntent = PendingIntent.getActivity(mainService, (int)SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			result = new NotificationCompat.Builder(mainService).setSmallIcon(R.drawable.icon).setContentTitle(title).setAutoCancel(true).setContent(buildRemoteViews(title, Html.fromHtml(message), optimize)).setContentIntent(pendingIntent).build();
			manager.notify(12, result);
		}
		else if (nNotifyId == 10) {
			// Code 10 builds its own views from two further layouts that reuse the same three view
			// ids as buildRemoteViews, and sets FLAG_ACTIVITY_CLEAR_TOP on the tap intent.
			manager.cancel(13);
			intent = new Intent(mainService, NetSpeedActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("bar_to_speed", true);
			intent.putExtra("fromWarning", 1);
			intent.putExtra("customCommand", nNotifyId);

			pendingIntent = PendingIntent.getActivity(mainService, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

			final String contentTitle = mainService.getResources().getString(R.string.vp);
			final String appName = mainService.getString(R.string.vq);
			final String txtTrafficOptimize = mainService.getString(R.string.ot);
			final RemoteViews newsBar;

			if (Build.VERSION.SDK_INT < 21) {
				newsBar = new RemoteViews(mainService.getPackageName(), R.layout.ee);
				newsBar.setTextViewText(R.id.a0u, contentTitle);
				newsBar.setTextViewText(R.id.a0v, appName);
				newsBar.setTextViewText(R.id.a0w, txtTrafficOptimize);
			}
			else {
				newsBar = new RemoteViews(mainService.getPackageName(), R.layout.ef);
				newsBar.setTextViewText(R.id.a0r, contentTitle);
				newsBar.setTextViewText(R.id.a0s, appName);
				newsBar.setTextViewText(R.id.a0t, txtTrafficOptimize);
			}
			result = new NotificationCompat.Builder(mainService).setSmallIcon(R.drawable.icon).setContentTitle(mainService.getResources().getString(R.string.nb)).setAutoCancel(true).setContent(newsBar).setContentIntent(pendingIntent).build();
			manager.notify(13, result);
		}
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Handles the two random junk alarms, both needing API above 10, the reminder_junk preference
	 * (default on) and a first launch at least 86400000 ms (one day) ago. The daytime action needs
	 * no notice yet today (canNotifyToday(0)); the evening one allows one so far and also needs
	 * that neither the last one-tap use nor the last junk size or junk frequency notice fell on
	 * today's day of year. The size shown is randomBetween(100, 300), and a shown notice stamps
	 * notify_junk_size_showed_last, which checkJunkNotify also reads.
	 */
	private void handleAlarmAction(String action) {
		try {
			if (Build.VERSION.SDK_INT > 10 && ApplicationEx.getPrefs(app).getBoolean("reminder_junk", true)) {
				long now = System.currentTimeMillis();
				long firstRun = ApplicationEx.getPrefs().getLong("first_launch_time", 0L);
				if (0 != firstRun && now - firstRun >= 86400000L) { // 第一次运行时间超过多少天
					if (action.equals("android.intent.action.RANDOM_JUNK") && canNotifyToday(0)) {
						ScanRecord scanRecord = new ScanRecord();
						scanRecord.code = 6;
						scanRecord.type = processHelper.randomBetween(100, 300);
						scanRecord.level = junkConfig.getStartTime();
						scanRecord.priority = junkConfig.getEndTime();
						
						if (notifyIfAllowed(scanRecord)) {
							SharedPreferences.Editor editor = ApplicationEx.getPrefs(app).edit();
							editor.putLong("notify_junk_size_showed_last", System.currentTimeMillis());
							editor.apply();
						}
					}
					else if (action.equals("android.intent.action.RANDOM_JUNK_18") && canNotifyToday(1)) {
						long notifyShowTime = ApplicationEx.getPrefs(app).getLong("notify_junk_size_showed_last", 0L);
						long notifyFreqTime = ApplicationEx.getPrefs(app).getLong("notify_junk_feq_showed_last", 0L);
						// last_onetap_use_time is stored as a string; a value that is not a number
						// makes parseLong throw, and the catch below skips the notice.
						long lastOneTapTime = Long.parseLong(ApplicationEx.getPrefs(app).getString("last_onetap_use_time", "0"));
						int yearNum = DensityUtil.getDayOfYear();
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(lastOneTapTime);
						if (yearNum != cal.get(Calendar.DAY_OF_YEAR)) {
							cal.setTimeInMillis(notifyShowTime);
							if (yearNum != cal.get(Calendar.DAY_OF_YEAR)) {
								cal.setTimeInMillis(notifyFreqTime);
								if (yearNum != cal.get(Calendar.DAY_OF_YEAR)) {
									ScanRecord scanRecord = new ScanRecord();
									scanRecord.code = 6;
									scanRecord.type = processHelper.randomBetween(100, 300);
									scanRecord.level = junkConfig.getStartTime();
									scanRecord.priority = junkConfig.getEndTime();
									
									if (notifyIfAllowed(scanRecord)) {
										SharedPreferences.Editor editor = ApplicationEx.getPrefs(app).edit();
										editor.putLong("notify_junk_size_showed_last", System.currentTimeMillis());
										editor.apply();
									}
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets a one-off RTC alarm at a random time today: randomBetween(startRange, endRange) hours
	 * plus random minutes and seconds from randomBetween(0, 59), added to local midnight; 8 to 18
	 * drawing 10, 25 and 7 gives 10:25:07. A time already past fires at once, as AlarmManager does
	 * for past triggers. All actions share request code 50, but intents with different actions are
	 * distinct PendingIntents, so only a second alarm for the same action replaces the first.
	 * Returns false only when setup threw.
	 */
	private boolean scheduleDailyAlarm(int startRange, int endRange, String action) {
		boolean result = false;
		try {
			long hour = processHelper.randomBetween(startRange, endRange) * 60 * 1000 * 60;
			long min = processHelper.randomBetween(0, 59) * 60 * 1000;
			long sec = processHelper.randomBetween(0, 59) * 1000;
			long interval = hour + min + sec;
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			
			AlarmManager am = (AlarmManager) mainService.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(action);
			PendingIntent sender = PendingIntent.getBroadcast(mainService, 50, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC, interval + cal.getTimeInMillis(), sender);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Gate for every notice. It refuses when notifications are blocked on API 22 and later or this
	 * app is in the foreground. The show time goes into scanRecord.totalSize in seconds, which is
	 * why stored show times are multiplied by 1000 before the 7200000 ms (two-hour) gap that codes
	 * 1, 2, 4, 5 and 6 apply to their own kind. After showing it keeps daily counts for 1, 2 and
	 * 5, read by isNotifyLimitReached, plus the global daily count and last time, read by
	 * canNotifyToday and canShowNotification.
	 */
	private synchronized boolean notifyIfAllowed(ScanRecord scanRecord) {
		SharedPreferences sp = ApplicationEx.getPrefs(app);
		SharedPreferences.Editor editor = sp.edit();
		int dayControl = sp.getInt("day_control_notification", 0);
		int now = DensityUtil.getDayOfYear();
		int currentCount = sp.getInt("count_today_notification", 0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && ApplicationEx.blockNotifications) {
			return false;
		}
		if (MemoryUtil.getForegroundPackage(mainService).equals(app.getPackageName())) {
			return false;
		}

		long dtLong = System.currentTimeMillis();
		// totalSize and summary set here are what showNotification copies into the tap intent's
		// extras, and the summary also ends up in notify_typeDesc.
		scanRecord.extra = "notification_show";
		scanRecord.totalSize = System.currentTimeMillis() / 1000L;
		switch(scanRecord.code) {
		case 1: {
			long lastShowTime = ApplicationEx.getPrefs(app).getLong("notify_mem_showtime_toserver", 0L);
			// Example: a memory notice stamped at 1000 s and a clock of 5000000 ms gives 5000000 −
			// 1000000 = 4000000 ms, under 7200000, so this notice is refused without touching any
			// count.
			if(0 != lastShowTime && dtLong - lastShowTime * 1000L < 7200000L) {
				return false;
			}
			
			int dayMemControl = sp.getInt("count_mem_notification_today", 0);
			int dayMem = sp.getInt("day_mem_notification", 0);
			
			scanRecord.summary = "notification_mem";
			showNotification(1, scanRecord);
			// A stored day of 0 or other than today restarts this kind's count, e.g. stored day
			// 119 with count 3 becomes count 1 after a showing on day 120.
			if(dayMem == 0 || dayMem != now) {
				dayMem = now;
				dayMemControl = 0;
			}
			
			editor.putInt("day_mem_notification", dayMem);
			dayMemControl += 1;
			editor.putInt("count_mem_notification_today", dayMemControl);
			

			editor.putLong("notify_mem_showtime_toserver", scanRecord.totalSize);
			editor.putString("notify_mem_desc_toserver", scanRecord.summary);
			editor.putString("notify_mem_extra_toserver", "fromNotifyMem");
			break;
		}
		case 2: {
			long lastShowTime = ApplicationEx.getPrefs(app).getLong("notify_cpu_showtime_toserver", 0L);
			if(0 != lastShowTime && dtLong - lastShowTime * 1000L < 7200000L) {
				return false;
			}
			
			int dayCpuControl = sp.getInt("count_cpu_notification_today", 0);
			int dayCpu = sp.getInt("day_cpu_notification", 0);
			
			scanRecord.summary = "notification_cpu";
			showNotification(2, scanRecord);
			if(dayCpu == 0 || dayCpu != now) {
				dayCpu = now;
				dayCpuControl = 0;
			}
			
			editor.putInt("day_cpu_notification", dayCpu);
			dayCpuControl += 1;
			editor.putInt("count_cpu_notification_today", dayCpuControl);
			editor.putInt("notify_click_type", 0);
			

			editor.putLong("notify_cpu_showtime_toserver", scanRecord.totalSize);
			editor.putString("notify_cpu_desc_toserver", scanRecord.summary);
			editor.putString("notify_cpu_extra_toserver", "fromCPUNotify");
			break;
		}
		// Codes 3, 7, 8 and 10 have no per-kind gap here; their callers space them through their
		// own preferences and alarms.
		case 3: {
			scanRecord.summary = "notification_app_rarely_used";
			showNotification(3, scanRecord);

			editor.putLong("notify_app_showtime_toserver", scanRecord.totalSize);
			editor.putString("notify_app_desc_toserver", scanRecord.summary);
			editor.putString("notify_app_extra_toserver", "fromAppUsageCheck");
			break;
		}
		case 4: {
			long lastShowTime = ApplicationEx.getPrefs(app).getLong("notify_junkfeq_showtime_toserver", 0L);
			if(0 != lastShowTime && dtLong - lastShowTime * 1000L < 7200000L) {
				return false;
			}

			scanRecord.summary = "notification_junk_frequency";
			showNotification(4, scanRecord);

			editor.putLong("notify_junkfeq_showtime_toserver", scanRecord.totalSize);
			editor.putString("notify_junkfeq_desc_toserver", scanRecord.summary);
			editor.putString("notify_junkfeq_extra_toserver", "fromJunkFeqCheck");
			break;
		}
		case 5:{
			long lastShowTime = ApplicationEx.getPrefs(app).getLong("notify_temp_showtime_toserver", 0L);
			if(0 != lastShowTime && dtLong - lastShowTime * 1000L < 7200000L) {
				return false;
			}
			
			int dayTempControl = sp.getInt("count_temp_notification_today", 0);
			int dayTemp = sp.getInt("day_temp_notification", 0);
			
			scanRecord.summary = "notification_temperature";
			showNotification(5, scanRecord);
			if(dayTemp == 0 || dayTemp != now) {
				dayTemp = now;
				dayTempControl = 0;
			}
			
			editor.putInt("day_temp_notification", dayTemp);
			dayTempControl += 1;
			editor.putInt("count_temp_notification_today", dayTempControl);
			editor.putInt("notify_click_type", 1);


			editor.putLong("notify_temp_showtime_toserver", scanRecord.totalSize);
			editor.putString("notify_temp_desc_toserver", scanRecord.summary);
			editor.putString("notify_temp_extra_toserver", "fromTemperatureNotify");
			break;
		}
		case 6: {
			long lastShowTime = ApplicationEx.getPrefs(app).getLong("notify_junksize_showtime_toserver", 0L);
			if(0 != lastShowTime && dtLong - lastShowTime * 1000L < 7200000L) {
				return false;
			}

			scanRecord.summary = "notification_junk_size";
			showNotification(6, scanRecord);

			editor.putLong("notify_junksize_showtime_toserver", scanRecord.totalSize);
			editor.putString("notify_junksize_desc_toserver", scanRecord.summary);
			editor.putString("notify_junksize_extra_toserver", "fromJunkCleanNotifyCheck");
			break;
		}
		case 7: {
			scanRecord.summary = "notification_auto_start";
			showNotification(7, scanRecord);

			editor.putString("notify_auto_pkg", scanRecord.path);
			editor.putInt("notify_auto_count", scanRecord.type);
			editor.putLong("notify_auto_showtime_toserver", scanRecord.totalSize);
			editor.putString("notify_auto_desc_toserver", scanRecord.summary);
			editor.putString("notify_auto_extra_toserver", "fromRestartServiceNotify");
			break;
		}
		case 8: {
			scanRecord.summary = "notification_check_update";
			showNotification(8, scanRecord);

			editor.putLong("notify_update_showtime_toserver", scanRecord.totalSize);
			editor.putString("notify_update_desc_toserver", scanRecord.summary);
			editor.putString("notify_update_extra_toserver", "fromCheckUpdateNotify");
			break;
		}
		// Code 9 shows only with a non-empty path, yet still falls through to the global
		// bookkeeping below and returns true when the path is empty.
		case 9: {
			if (!TextUtils.isEmpty(scanRecord.path)) {
				showNotification(9, scanRecord);
			}
			break;
		}
		case 10: {
			scanRecord.summary = "notification_network_protect";
			showNotification(10, scanRecord);

			editor.putLong("notify_network_showtime_toserver", scanRecord.totalSize);
			editor.putString("notify_network_desc_toserver", scanRecord.summary);
			editor.putString("notify_network_extra_toserver", "fromNetWorkNotifyCheck");
			break;
		}
		}
		
		// 下面的代码是控制总通知数
		if(dayControl == 0 || dayControl != now) {
			// The global count restarts with the day just as the per-kind counts do; a code not
			// listed in the switch also reaches here and is counted.
			dayControl = now;
			currentCount = 0;
		}
		
		editor.putInt("day_control_notification", dayControl);
		currentCount += 1;
		editor.putInt("count_today_notification", currentCount);
		editor.putInt("type_hasShowed_notification", scanRecord.code);
		// canShowNotification measures its 30-minute gap from this stamp, and canNotifyToday and
		// checkJunkNotify read the day, count and last code written here.
		editor.putLong("lasttime_control_notification", System.currentTimeMillis());
		editor.putString("notify_typeDesc", scanRecord.summary);
		editor.apply();
		return true;
	}
	
	/**
	 * True on a new day; otherwise true only while today's count does not exceed the threshold, so
	 * threshold 0 allows a notice only when none was shown today and threshold 1 when at most one
	 * was.
	 */
	private boolean canNotifyToday(int threshold) {
		SharedPreferences sp = ApplicationEx.getPrefs(app);
		int now = DensityUtil.getDayOfYear();
		int checkedDay = sp.getInt("day_control_notification", 0);
		if(checkedDay != now) {
			return true;
		}
		
		int todayCount = sp.getInt("count_today_notification", 0);
		if(todayCount > threshold) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Sets the action's alarm 1800000 ms (30 minutes) from now; sharing request code 50 and the
	 * action, it replaces any alarm scheduleDailyAlarm set for that action. Returns false only
	 * when setup threw.
	 */
	private boolean scheduleRetry(String action) {
		boolean result = false;
		try {
			long interval = 1800000L;
			Calendar cal = Calendar.getInstance();
			AlarmManager am = (AlarmManager) mainService.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(action);
			PendingIntent sender = PendingIntent.getBroadcast(mainService, 50, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC, interval + cal.getTimeInMillis(), sender);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Locks this object like notifyIfAllowed and reads the stamp that method writes; the CPU,
	 * temperature, memory, junk and retry paths call it before notifyIfAllowed.
	 */
	private boolean canShowNotification() {
		synchronized(this) {
			try {
				boolean isShow = false;
				long now = System.currentTimeMillis();
				long lastTime = ApplicationEx.getPrefs(app).getLong("lasttime_control_notification", 0L);
				// 1800000 ms is a 30-minute gap. The time is stored by the notice path above.
				// Any exception gives false.
				if(0 == lastTime || now - lastTime >= 1800000L) {
					isShow = true;
				}
				
				return isShow;
			}
			catch(Exception e) {
			}
		}
			
		return false;
	}
	
	/**
	 * Daily caps per kind: memory 3, CPU 4, temperature 4, counted only when the stored day is
	 * today, so yesterday's count never blocks. Any other type is never capped here.
	 */
	private synchronized boolean isNotifyLimitReached(int type) {

		SharedPreferences sp = ApplicationEx.getPrefs(app);
		int day = DensityUtil.getDayOfYear();

		switch(type) {
		case 1: {
			int memCount = sp.getInt("count_mem_notification_today", 0);
			if(day == sp.getInt("day_mem_notification", 0) && memCount >= 3) {
				return true;
			}
			
			break;
		}
		case 2: {
			int cpuCount = sp.getInt("count_cpu_notification_today", 0);
			if(day == sp.getInt("day_cpu_notification", 0) && cpuCount >= 4) {
				return true;
			}
			break;
		}
		case 5: {
			int tempCount = sp.getInt("count_temp_notification_today", 0);
			if(day == sp.getInt("day_temp_notification", 0) && tempCount >= 4) {
				return true;
			}

			break;
		}
		}
		
		return false;
	}
	
	/**
	 * Sums utime, stime, cutime and cstime, the 14th to 17th fields of /proc/<pid>/stat, in clock
	 * ticks. A pid of zero or below, a process that is gone or an unreadable line gives 0.
	 */
	private static long readProcessCpuTime(int pid) {
		long result = 0;
		try {
			if(pid > 0) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 2048);
				String cpuInfo = reader.readLine();
				reader.close();
				String[] cpu = cpuInfo.split(" ");
				if(cpu.length > 16) {
					long utime = Long.parseLong(cpu[13]);
					long stime = Long.parseLong(cpu[14]);
					long cutime = Long.parseLong(cpu[15]);
					long cstime = Long.parseLong(cpu[16]);
					result = utime + stime + cutime + cstime;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

    private void showJunkDot() {

        try {
            long time = ApplicationEx.getPrefs(app).getLong("startJunkDot", 0L);
            if(0==time){
                JunkDotHelper.showDot(mainService, 1);
                ApplicationEx.getPrefs(app).edit().putBoolean("isShowJunkCleanDot",true).apply();
                ApplicationEx.getPrefs(app).edit().putLong("startJunkDot",System.currentTimeMillis()).apply();
            }else {
                long differ = System.currentTimeMillis();
                if(DateUtils.isWithinDaysMillis(time,differ,3)) {
                    JunkDotHelper.showDot(mainService, 1);
                    ApplicationEx.getPrefs(app).edit().putBoolean("isShowJunkCleanDot",true).apply();
                    ApplicationEx.getPrefs(app).edit().putLong("startJunkDot",differ).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Takes two samples 100 ms apart and returns the process's share of all CPU ticks in between,
	 * rounded: 5 process ticks over 40 total gives 12.5, rounded to 13. If the total did not move,
	 * the float division yields NaN, rounded to 0, or infinity, rounded to Integer.MAX_VALUE,
	 * which scheduleCpuRecheck treats as below threshold or as at least 100.
	 */
	private float measureProcessCpuUsage(int pid) {
		long totalTimeBegin = readTotalCpuTime();
		long beginTime = readProcessCpuTime(pid);
		try {
			Thread.sleep(100);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		long endTime = readProcessCpuTime(pid);
		long totalTimeEnd = readTotalCpuTime();
		float cpuPercent = Math.round(((endTime - beginTime) * 100.0f / (totalTimeEnd - totalTimeBegin)));
		return cpuPercent;
	}

	/**
	 * The first line of /proc/stat is "cpu" followed by two spaces, so split(" ") leaves an empty
	 * string at index 1 and the counters start at index 2: user, nice, system, idle, iowait, irq
	 * and softirq are summed. Any failure returns 0.
	 */
	private static long readTotalCpuTime() {
		long result = 0;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 2048);
			String cpuInfo = reader.readLine();
			reader.close();
			String[] cpu = cpuInfo.split(" ");
			if(cpu.length > 8) {
				long user = Long.parseLong(cpu[2]);
				long nice = Long.parseLong(cpu[3]);
				long system = Long.parseLong(cpu[4]);
				long ioWait = Long.parseLong(cpu[6]);
				long idle = Long.parseLong(cpu[5]);
				long irq = Long.parseLong(cpu[7]);
				long softIrq = Long.parseLong(cpu[8]);
				result = user + nice + system + idle + ioWait + irq + softIrq;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Type 1 (from coolDown) first copies processList's top entry into memBoostList, returning at
	 * once if that throws. Every type then resamples all processes, blocking about 200 ms plus the
	 * /proc reads, and copies the new top into cpuBoostList. In both copies a reading below 1 is
	 * replaced by a random value in [0, 10). Type 1 with anything copied and the 30-minute gap
	 * passed sends a temperature notice (code 5, type 100); type 2 posts cpuBoostList.
	 */
	private void updateBoostLists(int type) {
		boolean bIf = false;
		if(type == 1) {
			try {
				memBoostList.clear();
				if(processList.size() > 0 && processList.get(0).getCpu() >= 0) {
					ProcessInfo newItem = new ProcessInfo();
					ProcessInfo item = processList.get(0);
					float cpu = item.getCpu() < 1 ? (float)(Math.random() * 10 ) : item.getCpu();
					newItem.setCpu(cpu);
					newItem.setProcessName(item.getProcessName());
					newItem.setPackageName(item.getPackageName());
					memBoostList.add(newItem);
					bIf = true;
				}
			}
			catch(Exception e) {
				return;
			}
		}
		
		refreshAllProcessCpu();
		cpuBoostList.clear();
		
		if(allProcessList.size() > 0 && allProcessList.get(0).getCpu() >= 0) {
			ProcessInfo newItem = new ProcessInfo();
			ProcessInfo item = allProcessList.get(0);
			float cpu = item.getCpu() < 1 ? (float)(Math.random() * 10) : item.getCpu();
			newItem.setCpu(cpu);
			newItem.setProcessName(item.getProcessName());
			newItem.setPackageName(item.getPackageName());
			cpuBoostList.add(newItem);
			bIf = true;
		}
		
		if(type == 1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && bIf && canShowNotification()) {
			// check continuously, show notification
			ScanRecord scanRecord = new ScanRecord();
			scanRecord.code = 5;
			scanRecord.type = 100;
			scanRecord.level = tempConfig.getStartTime();
			scanRecord.priority = tempConfig.getEndTime();

			notifyIfAllowed(scanRecord);
		}
		
		if(type == 2) {
			EventBus.getDefault().post(new ItemListHolder2(cpuBoostList));
		}
	}
	
	/**
	 * Last memory percentage broadcast; the change events below are posted only when a new reading
	 * differs from it.
	 */
	private int lastShownMemPercent = 0;
	/**
	 * Skipped while a task runs or with notifications off, and paced by lasttime_mem_boost, which
	 * this method only reads. Usage is the used share of total memory, e.g. 3000 of 4000 used
	 * gives 75.
	 */
	private void checkMemoryBoost() {
		if(mainService.isTaskRunning()) {
			return;
		}
		
		if(!ApplicationEx.getPrefs(app).getBoolean("notification", true)) {
			return;
		}
		
		// Check whether 30 minute has passed
		long now = System.currentTimeMillis();
		long lastShowTime = ApplicationEx.getPrefs(app).getLong("lasttime_mem_boost", 0L);
		if(0 != lastShowTime && now - lastShowTime < 1800000L) {
			return;
		}
		
		long available = MemoryUtil.getAvailableMemory(mainService);
		long total = MemoryUtil.getTotalMemory();
		int usage = (int) Math.round((float) (total - available) / total * 1.0 * 100.0);
		if (lastShownMemPercent != usage) {
			lastShownMemPercent = usage;
			mainService.stopAlarm();
			EventBus.getDefault().post(new MemoryChangedEvent());
			EventBus.getDefault().post(new SizePair(total - available, total));
		}
		
		// Returning here or above leaves lastMemPercent at its older value, so the jump below is
		// measured from the last run that got this far.
		if(isNotifyLimitReached(1)) { // using mem count
			return;
		}
		
		boolean isReminder = ApplicationEx.getPrefs(app).getBoolean("task_reminder", true);
		int memThreshold = 80;
		try {
			// memory_used is a string preference; anything other than 85 or a value of 90 and up
			// becomes 90, and a value that fails to parse leaves the initial 80.
			memThreshold = Integer.parseInt(ApplicationEx.getPrefs(app).getString("memory_used", String.valueOf(90)));
			if(!(memThreshold >= 90 || memThreshold == 85)) {
				memThreshold = 90;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Needs usage above the threshold and a rise of more than the jump value since the
		// previous reading, e.g. threshold 90, jump 5, previous 85, now 95 gives a rise of 10 and
		// passes; a previous reading of 0 never passes.
		if(usage > memThreshold && 0 != lastMemPercent && usage - lastMemPercent > memConfig.getJumpValue() && isReminder && !mainService.isMemoryReminderPaused() 
				&& Build.VERSION.SDK_INT > 10 && canShowNotification()) {
			ScanRecord scanRecord = new ScanRecord();
			scanRecord.code = 1;
			scanRecord.type = memThreshold;
			scanRecord.level = memConfig.getStartTime();
			scanRecord.priority = memConfig.getEndTime();
			if(notifyIfAllowed(scanRecord)) {
				SharedPreferences.Editor editor = ApplicationEx.getPrefs(app).edit();
				editor.putLong("mem_notify_last_showtime", System.currentTimeMillis());
				editor.apply();
			}
		}
		
		lastMemPercent = usage;
	}
	
	/**
	 * Set by checkCpuBoost when it starts a scan and cleared when no process qualifies or a
	 * recheck pass ends; while set, checkCpuBoost returns at once.
	 */
	private boolean cpuCheckRunning = false;
	/**
	 * Counts recheck samples; checkCpuBoost resets it to 0 before starting a chain.
	 */
	private int nextSampleCount() {
		sampleCount ++;
		return sampleCount;
	}
	
	private int sampleCount = 0;
	/**
	 * One-shot recheck of the process in cpuTopList on a new Timer after getContinuousCheck ms. A
	 * sample below the CPU threshold or at 100 and above ends the chain. Otherwise the figure is
	 * stored; once the sample count reaches getContinuousCheckTimes with the 30-minute gap passed,
	 * a CPU notice (code 2) carries the rounded figure, and short of that another recheck is
	 * scheduled on a new Timer. With 3 required samples, samples 1 and 2 reschedule and sample 3
	 * can notify.
	 */
	private void scheduleCpuRecheck() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(cpuTopList.size() > 0) {
					try {
						float cpu = measureProcessCpuUsage(cpuTopList.get(0).getPid());
						int loop = nextSampleCount();
						if(cpu < cpuConfig.getCpuUsageThreshold() || cpu >= 100) {
							cpuCheckRunning = false;
						}
						else {
							cpuTopList.get(0).setCpu(cpu);
							//determine if need to pop-up notification
							if(loop >= cpuConfig.getContinuousCheckTimes() && canShowNotification()) {
								ScanRecord scanRecord = new ScanRecord();
								scanRecord.code = 2;
								scanRecord.type = Math.round(cpu);
								scanRecord.level = cpuConfig.getStartTime();
								scanRecord.priority = cpuConfig.getEndTime();
								notifyIfAllowed(scanRecord);
								cpuCheckRunning = false;
							}
							else {
								timer.cancel();
								scheduleCpuRecheck();
							}
						}
					}
					catch(Exception e) {
						return;
					}
				}
				// Every pass that does not throw ends here, the rescheduling one included; an
				// exception returns before these lines.
				cpuCheckRunning = false;
				timer.cancel();
			}
		}, cpuConfig.getContinuousCheck());
	}
	
	/**
	 * Set while a coolDown thread runs, which clears it at its end; checkTemperature will not
	 * start a second one meanwhile.
	 */
	private boolean tempCheckRunning = false;
	/**
	 * lastTempReading and prevTempReading hold the last two readings checkTemperature stored, the
	 * battery temperature standing in when the device one is 0.
	 */
	private int lastTempReading = 0;
	private long lastUserActiveTime = 0;
	private int prevTempReading = 0;
	
	/**
	 * Memory percentage from the previous checkMemoryBoost run that reached its end; 0 until then.
	 */
	private int lastMemPercent = 0;
	/**
	 * Skipped once today's CPU notices hit the cap, with the cpu_reminder preference off, or while
	 * a check chain runs. It walks processList from the highest CPU figure down and stops at the
	 * first entry at or below the CPU threshold. With threshold 50 and jump 20, a list A 80, B 60,
	 * C 30 and a previous sample holding A at 75 and no B: A rose 5 and is passed over, B is new
	 * and is picked. The pick goes into cpuTopList and, above API 10, starts a recheck chain.
	 */
	private void checkCpuBoost() {
		if(isNotifyLimitReached(2)) {
			return;
		}
		
		if(!ApplicationEx.getPrefs(app).getBoolean("cpu_reminder", true)) {
			return;
		}

		if(cpuCheckRunning) return;
		
		if(!isScanning) {
			refreshProcessCpu();
		}
		
		try {
			Iterator<ProcessInfo> iterator;
			ProcessInfo infoBefore;
			cpuCheckRunning = true;
			boolean isExceed = false;
			iterator = processList.iterator();
			infoBefore = null;
			while(iterator.hasNext()) {
				ProcessInfo info = iterator.next();
				if(info.getCpu() <= cpuConfig.getCpuUsageThreshold()) {
					isExceed = false;
					break;
				}
				else {
					ProcessInfo prevInfo = null;
					Iterator<ProcessInfo> iterator1 = previousProcessList.iterator();
					do {
						if(!iterator1.hasNext()) {
							break;
						}
						ProcessInfo processObject = iterator1.next();
						if(processObject.getPackageName().equals(info.getPackageName())) {
							prevInfo = processObject;
							break;
						}
					}
					while(true);
					// A process counts as exceeding when it was absent from the previous sample,
					// or when the current reading minus the previous one is greater than the jump
					// value. Otherwise the scan moves on to the next process.
					if(prevInfo != null && !(info.getCpu() - prevInfo.getCpu() > cpuConfig.getJumpValue())) {
						isExceed = false;
					}
					else {
						isExceed = true;
						infoBefore = info;
						break;
					}
				}
			}
			
			if(isExceed) {
				ProcessInfo newItem = new ProcessInfo();
				newItem.setCpu(infoBefore.getCpu());
				newItem.setProcessName(infoBefore.getProcessName());
				newItem.setPackageName(infoBefore.getPackageName());
				newItem.setPid(infoBefore.getPid());
				cpuTopList.clear();
				cpuTopList.add(newItem);
				
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					sampleCount = 0;
					scheduleCpuRecheck();
				}
			}
			else {
				cpuCheckRunning = false;
			}
			// The snapshot is taken whether or not a process was picked, so the next run's jump is
			// measured against this run's figures.
			previousProcessList = new ArrayList<>(processList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records CPU usage through CpuUsageRecorder: at once when no record time is saved yet, saving
	 * that time first, and otherwise on every 120th tick.
	 */
	private void refreshCache() {

		long lastScanTime = CpuUsageRecorder.getLastRecordTime(app);
		if (0 == lastScanTime) {
			CpuUsageRecorder.saveLastRecordTime(app);
			CpuUsageRecorder.recordUsage(app.getApplicationContext());
		}
		else if (tickCount%120 == 0) {
			CpuUsageRecorder.recordUsage(app.getApplicationContext());
		}
	}
	
	/**
	 * Junk frequency notice from the daily check. notifi_frequency holds the period in days as a
	 * string, default 3, with "0" turning it off. It is skipped when today's last notice was a
	 * junk size one (code 6), when such a notice came in the last 86400000 ms, or when the last
	 * frequency notice is newer than the period. Whole days since the last clean, or since first
	 * launch when none is stored, are compared with the period: with 3, 3.5 days gives 3 and a
	 * code 4 notice.
	 */
	private void checkJunkNotify() {
		try {
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && !ApplicationEx.getPrefs(app).getString("notifi_frequency", "3").equals("0")) {
				int dayCheck = ApplicationEx.getPrefs(app).getInt("day_control_notification", 0);
				int today = DensityUtil.getDayOfYear();
				int lastType = ApplicationEx.getPrefs(app).getInt("type_hasShowed_notification", 0);
				if(dayCheck == today && lastType == 6) {
					return;
				}
				
				long now = System.currentTimeMillis();
				
				long lastShow = ApplicationEx.getPrefs(app).getLong("notify_junk_size_showed_last", 0L);
				if (0 != lastShow && now - lastShow < 86400000L) {
					return;
				}
				
				int reminderDays = Integer.parseInt(ApplicationEx.getPrefs(app).getString("notifi_frequency", "3"));
				long lastFreqShow = ApplicationEx.getPrefs(app).getLong("notify_junk_feq_showed_last", 0L);
				if (0 == lastFreqShow || now - lastFreqShow >= reminderDays * 24 * 60 * 60 * 1000) {
					String lastCheck = ApplicationEx.getPrefs(app).getString("last_junkclean_date", "");
					long lastCleanCheck = 0L;
					if(TextUtils.isEmpty(lastCheck)) {
						lastCleanCheck = ApplicationEx.getPrefs(app).getLong("first_launch_time", 0L);
					}
					else {
						lastCleanCheck = Long.parseLong(lastCheck);
					}
					
					if (0 == lastCleanCheck) {
						return;
					}
					long interval = (now - lastCleanCheck)/(86400000L);
					if (interval >= reminderDays && canShowNotification()) {
						ScanRecord scanRecord = new ScanRecord();
						scanRecord.code = 4;
						scanRecord.type = processHelper.randomBetween(100, 300);
						scanRecord.level = junkConfig.getRegularStartTime();
						scanRecord.priority = junkConfig.getRegularEndTime();
						if (notifyIfAllowed(scanRecord)) {
							SharedPreferences.Editor editor = ApplicationEx.getPrefs(app).edit();
							editor.putLong("notify_junk_feq_showed_last", System.currentTimeMillis());
							editor.apply();
						}
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows nothing itself: when there are rarely used apps it sets a random-time
	 * RANDOM_APP_RARELY_USED alarm within the config's window and stamps app_rarelyused_last,
	 * which spaces later runs by getLowFreqAppLastShowIntervalDays days. It returns early when
	 * usage access is denied and the helper reports usage data unsupported; a stored count of 0 is
	 * recomputed through the helper.
	 */
	private void checkAppUsageNotify() {
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 
					&& ApplicationEx.getPrefs(app).getBoolean("notification", true)) {
				
				if (DeviceUtils.isUsageAccessDenied(mainService) && !processHelper.isUsageSupported()) {
					return;
				}
				
				long now = System.currentTimeMillis();
				long lowFreqAppLastShowInterval = appUsageConfig.getLowFreqAppLastShowIntervalDays() * 24 * 60 * 60 * 1000;
				long lastShow = ApplicationEx.getPrefs(app).getLong("app_rarelyused_last", 0L);
				if (0 != lastShow && now - lastShow < lowFreqAppLastShowInterval) {
					return;
				}
				int cnt = ApplicationEx.getPrefs(app).getInt("app_rarelyused_count", 0);
				if (0 == cnt) {
					cnt = processHelper.countRarelyUsedApps();
				}
				if (cnt > 0 && scheduleDailyAlarm(appUsageConfig.getLowFreqAppStartTime(), appUsageConfig.getLowFreqAppEndTime(), "android.intent.action.RANDOM_APP_RARELY_USED")) {
					SharedPreferences.Editor editor = ApplicationEx.getPrefs(app).edit();
					editor.putLong("app_rarelyused_last", System.currentTimeMillis());
					editor.apply();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows nothing itself either. After the configured time since first launch, with this app not
	 * in front and the configured interval since the last restart notice passed, it asks the
	 * helper for an app at the configured restart threshold. If that entry is no longer among
	 * MainService's package labels its record is removed; otherwise, when its message does not
	 * contain the foreground package and its level is above 0, a random-time
	 * RANDOM_AUTO_START_SERVICE alarm is set and the time stamped.
	 */
	private void checkRestartServiceNotify() {
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 
					&& ApplicationEx.getPrefs(app).getBoolean("notification", true)) {
				
				long now = System.currentTimeMillis();
				long freqAppStartOverTime = appUsageConfig.getFirstStartOverTime();
				long first_launch_time = ApplicationEx.getPrefs(app).getLong("first_launch_time", 0L);
				if (0 == first_launch_time || now - first_launch_time < freqAppStartOverTime) {
					return;
				}
				
				String topPackage = MemoryUtil.getForegroundPackage(mainService);
				if(topPackage.equals(app.getPackageName())) {
					return;
				}
				
				long lastShow = ApplicationEx.getPrefs(app).getLong("notify_restartservice_last", 0L);
				long lastShowInterval = appUsageConfig.getLastShowInterval();
				if (0 != lastShow && now - lastShow < lastShowInterval) {
					return;
				}
				// auto-start App statistic
				final AppItem freqApp = processHelper.findRestartedApp(appUsageConfig.getRestartThreshold());
				if (freqApp != null && ! mainService.getPackageLabels().keySet().contains(freqApp.message)) {
					processHelper.removeRestartRecord(freqApp.message);
				}
				else if(freqApp != null && freqApp.message.indexOf(topPackage) == -1 && freqApp.level > 0) {
					long freqAppStartTime = appUsageConfig.getFreqAppStartTime();
					long freqAppEndTime = appUsageConfig.getFreqAppEndTime();
					if (scheduleDailyAlarm((int)freqAppStartTime, (int)freqAppEndTime, "android.intent.action.RANDOM_AUTO_START_SERVICE")) {
						SharedPreferences.Editor editor = ApplicationEx.getPrefs(app).edit();
						editor.putLong("notify_restartservice_last", System.currentTimeMillis());
						editor.apply();
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Once per day of year, sets the junk alarms from today's count so far: none shown gives a
	 * daytime alarm between hours 8 and 18 and an evening one between 18 and 23, one shown gives
	 * only the evening alarm, more gives none. The day is marked either way, so a later daily
	 * check on the same day changes nothing.
	 */
	private void scheduleRandomJunk() {
		int now = DensityUtil.getDayOfYear();
		SharedPreferences sp = ApplicationEx.getPrefs(app);
		int lastDayCheck = sp.getInt("random_junk_notification", 0);
		if(lastDayCheck != now) {
			// Can show daily junk notify
			if(canNotifyToday(0)) {
				scheduleDailyAlarm(8, 18, "android.intent.action.RANDOM_JUNK");
				scheduleDailyAlarm(18, 23, "android.intent.action.RANDOM_JUNK_18");
			}
			else if(canNotifyToday(1)) {
				scheduleDailyAlarm(18, 23, "android.intent.action.RANDOM_JUNK_18");
			}
			
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("random_junk_notification", DensityUtil.getDayOfYear());
			editor.apply();
		}
	}
	
	/**
	 * When the callback reports an available update, it sets a random-time RANDOM_UPDATE alarm in
	 * the config's window and stores the update's texts, force flag and target version;
	 * checkAppUpdate compares that target with the installed version when the alarm fires.
	 */
	private void checkUpdateNotify() {
		try {
			if(!ApplicationEx.getPrefs().getBoolean("notification", true)) {
				return;
			}

			UpdateManager.getInstance().checkUpdate(mainService, new UpdateManager.UpdateCallback() {
				@Override
				public void onUpdateFound(UpdateManager.UpdateInfo update) {
					try {
						if (!update.updateAvailable) {
							return;
						}
						scheduleDailyAlarm(updateConfig.getStartTime(), updateConfig.getEndTime(), "android.intent.action.RANDOM_UPDATE");
						SharedPreferences.Editor editor = ApplicationEx.getPrefs().edit();
						editor.putString("updateInfo_msg", update.title);
						editor.putString("updateInfo_new", update.description);
						editor.putBoolean("updateInfo_forceUpdate", update.forceUpdate);
						editor.putInt("updateInfo_targetVersionCode", update.newestVersion);
						editor.apply();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Network notice while network speed protection is off, at most three times in all. The first
     * (count 0) needs more than 86400000 ms since first_launch_time, which a stored 0 always
     * satisfies; each later one needs more than three days since the last, so the third waits
     * three days after the second and the count then stops further ones. Stamp and count are
     * written only when notifyIfAllowed accepts.
     */
    private void checkNetworkNotify() {
        if (!ProcessUtils.isNetworkSpeedProtectEnabled(mainService.getApplicationContext())) {
            int status = ApplicationEx.getPrefs(app).getInt("notifi_network_times", 0);
            if (status>=3) return;
            long lastTime;
            try {
                lastTime = ApplicationEx.getPrefs(app).getLong("first_launch_time", 0);
            } catch (Exception e) {
                return;
            }
            long timeNow = System.currentTimeMillis();
            boolean needShow = (timeNow-lastTime>86400000L) && status == 0;
            if (!needShow && status > 0) {
                needShow = System.currentTimeMillis()-ApplicationEx.getPrefs(app).getLong("notifi_network", 0) > AlarmManager.INTERVAL_DAY*3;
            }
            if (needShow) {
                ScanRecord scanRecord = new ScanRecord();
                scanRecord.code = 10;
                if (notifyIfAllowed(scanRecord)) {
                    ApplicationEx.getPrefs(app).edit().putLong("notifi_network", System.currentTimeMillis()).apply();
                    ApplicationEx.getPrefs(app).edit().putInt("notifi_network_times", ApplicationEx.getPrefs(app).getInt("notifi_network_times", 0)+1).apply();
                }
            }
        }
    }
	
	/**
	 * Runs when the RANDOM_UPDATE alarm fires: a day after first launch, a code 8 notice is shown
	 * when the stored target version is above the installed one and the installed version could be
	 * read as non-zero.
	 */
	private void checkAppUpdate() {
		try {
			if (!ApplicationEx.getPrefs(app).getBoolean("notification", true)) {
				return;
			}
			
			long now = System.currentTimeMillis();
			long first_launch_time = ApplicationEx.getPrefs(app).getLong("first_launch_time", 0L);
			if(0 == first_launch_time || now - first_launch_time < 86400000L) {
				return;
			}
			
			int targetVer = ApplicationEx.getPrefs(app).getInt("updateInfo_targetVersionCode", 0);
			int currentVer = AppVersionUtils.getVersionCode(mainService.getApplicationContext());
			if (currentVer != 0 && targetVer > currentVer) {
				ScanRecord scanRecord = new ScanRecord();
				scanRecord.code = 8;
				if(notifyIfAllowed(scanRecord)) {
					UpdateManager.getInstance().markShownToday(app);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs when the RANDOM_APP_RARELY_USED alarm fires. The count comes from app_rarelyused_count
	 * or, when that is 0, from the helper, and is saved through RatePrefs before any gate. If the
	 * 30-minute gap or notifyIfAllowed refuses, the same alarm is set again 30 minutes out, so a
	 * refused notice keeps retrying while the count stays above 0; app_rarelyused_last is stamped
	 * either way.
	 */
	private void checkRarelyUsedApps() {
		try {
			int cnt = ApplicationEx.getPrefs(app).getInt("app_rarelyused_count", 0);
			if (0 == cnt) {
				cnt = processHelper.countRarelyUsedApps();
			}
			if (cnt > 0) {
				ScanRecord scanRecord = new ScanRecord();
				scanRecord.code = 3;
				scanRecord.type = cnt;
				scanRecord.level = appUsageConfig.getLowFreqAppStartTime();
				scanRecord.priority = appUsageConfig.getLowFreqAppEndTime();
				RatePrefs.saveRarelyUsedCount(mainService, scanRecord.type);
				if (canShowNotification() && notifyIfAllowed(scanRecord)) {
					SharedPreferences.Editor editor = ApplicationEx.getPrefs(app).edit();
					editor.putLong("app_rarelyused_last", System.currentTimeMillis());
					editor.apply();
				}
				else {
					// schedule retry later
					scheduleRetry("android.intent.action.RANDOM_APP_RARELY_USED");
					SharedPreferences.Editor editor = ApplicationEx.getPrefs(app).edit();
					editor.putLong("app_rarelyused_last", System.currentTimeMillis());
					editor.apply();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs when the RANDOM_AUTO_START_SERVICE alarm fires. The count shown is the app's level
	 * capped at 15, e.g. 22 becomes 15, and the name and process come from the record. A shown
	 * notice clears all restart records, a refused one retries in 30 minutes, and
	 * notify_restartservice_last is stamped either way.
	 */
	private void checkAutoStartService() {
		try {
			AppItem freqApp = processHelper.findRestartedApp(appUsageConfig.getRestartThreshold());
			String topPackage = MemoryUtil.getForegroundPackage(mainService);
			if(freqApp != null && !freqApp.message.contains(topPackage) && freqApp.level > 0) {
				ScanRecord scanRecord = new ScanRecord();
				scanRecord.code = 7;
				scanRecord.type = freqApp.level <=15 ? freqApp.level : 15;
				scanRecord.name = freqApp.version;
				scanRecord.path = freqApp.message;
				scanRecord.level = appUsageConfig.getFreqAppStartTime();
				scanRecord.priority = appUsageConfig.getFreqAppEndTime();
				if (canShowNotification() && notifyIfAllowed(scanRecord)) {
					SharedPreferences.Editor editor = ApplicationEx.getPrefs(app).edit();
					editor.putLong("notify_restartservice_last", System.currentTimeMillis());
					editor.apply();
                    processHelper.clearRestartRecords();
				}
				else {
					// schedule retry later
					scheduleRetry("android.intent.action.RANDOM_AUTO_START_SERVICE");
					SharedPreferences.Editor editor = ApplicationEx.getPrefs(app).edit();
					editor.putLong("notify_restartservice_last", System.currentTimeMillis());
					editor.apply();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives each processList entry a CPU percent over its own window. loadProcesses stores the
	 * starting process ticks in uptime and the system total in memoryUsage; after about 200 ms
	 * both are read again. The division is on longs, so it truncates before Math.round: 7 ticks
	 * over 40 gives 700 / 40 = 17. A total that did not advance gives 0, and results outside 0 to
	 * 100 keep the entry's earlier figure. The list ends sorted highest first.
	 */
	private void refreshProcessCpu() {
		isScanning = true;
		loadProcesses();
		try {
			Thread.sleep(200);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		int size = processList.size();
		for(int idx = 0; idx < size; ++ idx) {
			try {
				long procTimeBegin = processList.get(idx).uptime;
				long totalTimeBegin = processList.get(idx).memoryUsage;
				long procTimeEnd = readProcessCpuTime(processList.get(idx).getPid());
				long totalTimeEnd = readTotalCpuTime();
				float cpuPercent = 0;
				if (totalTimeEnd > totalTimeBegin) {
					cpuPercent = Math.round(((procTimeEnd - procTimeBegin) * 100 / (totalTimeEnd - totalTimeBegin)));
				}
				
				if(!(cpuPercent < 0 || cpuPercent > 100)) {
					processList.get(idx).setCpu(cpuPercent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Collections.sort(processList, new Comparator<ProcessInfo>() {
			@Override
			public int compare(ProcessInfo left, ProcessInfo right) {
				if(left.getCpu() > right.getCpu()) {
					return -1;
				}
				else if(left.getCpu() < right.getCpu()) {
					return 1;
				}
				else {
					return 0;
				}
			}
		});
	}
	
	/**
	 * Same measurement and ordering as refreshProcessCpu, applied to allProcessList as
	 * loadAllProcesses refills it; unlike that method it does not set isScanning.
	 */
	private void refreshAllProcessCpu() {
		loadAllProcesses();
		try {
			Thread.sleep(200);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// Measure out the CPU usage for each process
		int size = allProcessList.size();
		for(int idx = 0; idx < size; ++ idx) {
			try {
				long procTimeBegin = allProcessList.get(idx).uptime;
				long totalTimeBegin = allProcessList.get(idx).memoryUsage;
				long procTimeEnd = readProcessCpuTime(allProcessList.get(idx).getPid());
				long totalTimeEnd = readTotalCpuTime();
				float cpuPercent = 0;
				if (totalTimeEnd > totalTimeBegin) {
					cpuPercent = Math.round(((procTimeEnd - procTimeBegin) * 100 / (totalTimeEnd - totalTimeBegin)));
				}
				
				if(!(cpuPercent < 0 || cpuPercent > 100)) {
					allProcessList.get(idx).setCpu(cpuPercent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Collections.sort(allProcessList, new Comparator<ProcessInfo>() {
			@Override
			public int compare(ProcessInfo left, ProcessInfo right) {
				if(left.getCpu() > right.getCpu()) {
					return -1;
				}
				else if(left.getCpu() < right.getCpu()) {
					return 1;
				}
				else {
					return 0;
				}
			}
		});
	}
	
	/**
	 * Rebuilds allProcessList from running app processes, then running services. Names containing
	 * "onetap" in any case and AppLists.emptyPackages entries are left out, and a process whose
	 * name is not an installed package fails getApplicationInfo and is skipped. A service is added
	 * only when no entry with the same app label exists yet, while app processes are not
	 * deduplicated. Each entry gets its starting tick counts for the later CPU measurement.
	 */
	private void loadAllProcesses() {
		allProcessList.clear();
        try {
			Set<String> processNames = new HashSet<>();
			PackageManager packageManager = mainService.getPackageManager();
			List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
			int size = infos.size();
			for(int idx = 0; idx < size; ++ idx) {
				try {
					ActivityManager.RunningAppProcessInfo info = infos.get(idx);
					ApplicationInfo appInfo = packageManager.getApplicationInfo(info.processName, 0);
					ProcessInfo item = new ProcessInfo();
					// exclude own processes and the ignore list
					if (!info.processName.toLowerCase().contains("onetap") 
							&& !AppLists.emptyPackages.contains(info.processName)) {
						item.setPackageName(info.processName);
						String name = appInfo.loadLabel(packageManager).toString();
						item.setProcessName(name);
						item.setPid(info.pid);
						long totalCpuTime = readTotalCpuTime(); // total CPU time of the system since boot
						item.setMemoryUsage(totalCpuTime);
						long procCpuTime = readProcessCpuTime(info.pid); // Indicate how many time the process occupied Cpu
						item.setUptime(procCpuTime);
						processNames.add(name);
						allProcessList.add(item);
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			// Get the running services
			List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
			int serviceSize = runningServiceInfos.size();
			for(int idx = 0; idx < serviceSize; ++ idx) {
				ActivityManager.RunningServiceInfo info = runningServiceInfos.get(idx);
				int pid = info.pid;
				String package_name = info.service.getPackageName();
				if (!package_name.toLowerCase().contains("onetap")
						&& !AppLists.emptyPackages.contains(package_name)) {
					try {
						ApplicationInfo appInfo = packageManager.getApplicationInfo(package_name, 0);
						ProcessInfo item = new ProcessInfo();
						item.setProcessName(appInfo.loadLabel(packageManager).toString());
						item.setPackageName(package_name);
						item.setPid(pid);
						long totalCpuTime = readTotalCpuTime(); // total CPU time of the system since boot
						item.setMemoryUsage(totalCpuTime);
						long procCpuTime = readProcessCpuTime(pid); // Indicate how many time the process occupied Cpu
						item.setUptime(procCpuTime);
						if (!processNames.contains(appInfo.loadLabel(packageManager).toString())) {
							processNames.add(appInfo.loadLabel(packageManager).toString());
							allProcessList.add(item);
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the processList field through the overload below.
	 */
	private void loadProcesses() {
		loadProcesses(processList);
	}

	/**
	 * Fills the given list (which shadows the field) with the running apps and services.
	 */
	private void loadProcesses(List<ProcessInfo> processList) {
		// Unlike loadAllProcesses there is no outer try, so a failing ActivityManager query here
		// reaches the caller: the receiver's catch on the tick paths, or the scan handler's catch.
		processList.clear();
		Set<String> processNames = new HashSet<>();
		PackageManager packageManager = mainService.getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
		int size = infos.size();
		for(int idx = 0; idx < size; ++ idx) {
			try {
				ActivityManager.RunningAppProcessInfo info = infos.get(idx);
				ApplicationInfo appInfo = packageManager.getApplicationInfo(info.processName, 0);
				// exclude own processes and the ignore list
				if (!info.processName.toLowerCase().contains("onetap")
						&& !AppLists.emptyPackages.contains(info.processName) ) {
					ProcessInfo item = new ProcessInfo();
					item.setPackageName(info.processName);
					String name = appInfo.loadLabel(packageManager).toString();
					item.setProcessName(name);
					item.setPid(info.pid);
					long totalCpuTime = readTotalCpuTime(); // total CPU time of the system since boot
					item.setMemoryUsage(totalCpuTime);
					long procCpuTime = readProcessCpuTime(info.pid); // Indicate how many time the process occupied Cpu
					item.setUptime(procCpuTime);
					processNames.add(name);
					processList.add(item);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Get the running services
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
		int serviceSize = runningServiceInfos.size();
		for(int idx = 0; idx < serviceSize; ++ idx) {
			ActivityManager.RunningServiceInfo info = runningServiceInfos.get(idx);
			String package_name = info.service.getPackageName();
			if (!package_name.toLowerCase().contains("onetap")
					&& !AppLists.emptyPackages.contains(package_name)) {
				try {
					ApplicationInfo appInfo = packageManager.getApplicationInfo(package_name, 0);
					ProcessInfo item = new ProcessInfo();
					String name = appInfo.loadLabel(packageManager).toString();
					item.setProcessName(name);
					item.setPackageName(package_name);
					item.setPid(info.pid);
					long totalCpuTime = readTotalCpuTime(); // total CPU time of the system since boot
					item.setMemoryUsage(totalCpuTime);
					long procCpuTime = readProcessCpuTime(info.pid); // Indicate how many time the process occupied Cpu
					item.setUptime(procCpuTime);
					if (!processNames.contains(name)) {
						processNames.add(name);
						processList.add(item);
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads the device temperature and, until isCheckedCPU is set, tests whether that source just
	 * mirrors the battery: each tick with both non-zero and equal raises isCheckedCPUCount, any
	 * difference sets isCheckedCPU, which nothing here clears. After five equal ticks the count is
	 * 6, and the next tick blacklists the current temperature file path, clears the stored path,
	 * reads again and resets the count to 1. When the reading differs from
	 * ApplicationEx.cpuTemperature, or that is 0, stats are updated, a CounterState is posted and
	 * checkTemperature runs.
	 */
	public void refresh() { 
		int temp = DeviceTemperature.getTemperature(mainService.getApplicationContext());
		if (!ApplicationEx.getPrefs(app).getBoolean("isCheckedCPU", false)) {
			try {
				int count = ApplicationEx.getPrefs(app).getInt("isCheckedCPUCount", 1);
				if (count % 6 != 0) {
					int batteryTemp = DeviceTemperature.getBatteryTemperature();
					if ( 0 != temp && 0 != batteryTemp && temp == batteryTemp ) {
						ApplicationEx.getPrefs(app).edit().putInt("isCheckedCPUCount", ++count).apply();
					} else {
						ApplicationEx.getPrefs(app).edit().putBoolean("isCheckedCPU", true).apply();
					}
				} else {
					ApplicationEx.getPrefs(app).edit().putInt("isCheckedCPUCount", 1).apply();
					String tempPath = ApplicationEx.tempFilePath;
					DeviceTemperature.getBlackListPrefs(mainService.getApplicationContext()).edit().putString(tempPath, tempPath).apply();
					DeviceTemperature.getTempPrefs(mainService.getApplicationContext()).edit().putString("global_temp_path", null).apply();
					ApplicationEx.tempFilePath = null;
					temp = DeviceTemperature.getTemperature(mainService.getApplicationContext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(0 == ApplicationEx.cpuTemperature || temp != ApplicationEx.cpuTemperature) {
			if (null != MainService.statsManager) {
				MainService.statsManager.updateTemperature(temp, 0);
			}
			
			CounterState cs = new CounterState(ApplicationEx.batteryTemperature);
			cs.setSecond(ApplicationEx.cpuTemperature);
			EventBus.getDefault().post(cs);
    		mainService.stopAlarm();			
    		checkTemperature();
        }
	}
	
	/**
	 * Drops the singleton and both subscriptions; threads and timers already started keep running,
	 * and an unregister failure is only printed.
	 */
	public void release() {
		instance = null;
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		
		if(scheduleReceiver != null) {
			try {
				mainService.unregisterReceiver(scheduleReceiver);
			}
			catch(Exception e) {

				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Skipped at the daily temperature cap, with notifications or temperature reminders off, or
	 * while a cooldown runs. The device temperature is used when non-zero, else the battery one;
	 * e.g. threshold 45, jump 3, stored readings 42 and 40, now 46 gives 46 − 42 = 4 and starts a
	 * cooldown. The process list is resampled first so coolDown sees fresh CPU figures. Early
	 * returns skip the reading shift at the end.
	 */
	private void checkTemperature() {
		final long now = System.currentTimeMillis();
		if(isNotifyLimitReached(5)) {
			return;
		}
		
		if(!ApplicationEx.getPrefs(app).getBoolean("notification", true)) {
			return;
		}
		
		if(!ApplicationEx.getPrefs(app).getBoolean("temp_reminder", true)) {
			return;
		}
		
		// lastUserActiveTime is set by the CoolerBoostEvent. Checks are skipped while the flashlight is
		// on and for getLastBoostOverTime() ms after that event.
		if(mainService.getFlashlightState() || (now - lastUserActiveTime) <= tempConfig.getLastBoostOverTime()) {
			return;
		}
		
		if(tempCheckRunning) {
			return;
		} // Exit if there is another scanner running
		
		// current reading above the threshold and risen by the jump value since one of the last two readings
		if(ApplicationEx.cpuTemperature > tempConfig.getTempThreshold()
				&& ((lastTempReading != 0 && ApplicationEx.cpuTemperature - lastTempReading >= tempConfig.getJumpValue()) || 
					(prevTempReading != 0 && ApplicationEx.cpuTemperature - prevTempReading >= tempConfig.getJumpValue()))) {
			tempCheckRunning = true;
			refreshProcessCpu();
			new Thread() {
				public void run() {
					coolDown(0);
				}
			}.start();
		}
		else if(ApplicationEx.cpuTemperature == 0 && ApplicationEx.batteryTemperature > tempConfig.getTempThreshold()
				&& ((lastTempReading != 0 && ApplicationEx.batteryTemperature - lastTempReading >= tempConfig.getJumpValue()) || 
					(prevTempReading != 0 && ApplicationEx.batteryTemperature - prevTempReading >= tempConfig.getJumpValue()))) {
			tempCheckRunning = true;
			refreshProcessCpu();
			new Thread() {
				public void run() {
					coolDown(1);
				}
			}.start();
		}
		
		// Shifts the readings each time the method gets this far, whether or not a cooldown
		// started.
		prevTempReading = lastTempReading;
		if(ApplicationEx.cpuTemperature == 0) {
			lastTempReading = ApplicationEx.batteryTemperature;
		}
		else {
			lastTempReading = ApplicationEx.cpuTemperature;
		}
	}
	
	/**
	 * Built and registered in the constructor; release() unregisters it.
	 */
	private BroadcastReceiver scheduleReceiver;
	public void onEventAsync(IgnoredEvent event) {
	}

    /**
     * The package name arrives as holder.name and goes into path as code 9, which notifyIfAllowed
     * shows only when non-empty.
     */
    public void onEventAsync(NameHolder2 holder){
        ScanRecord scanRecord = new ScanRecord();
        scanRecord.code = 9;
        scanRecord.path = holder.name;
        notifyIfAllowed(scanRecord);
    }

	/**
	 * Answers the ping of TaskActivity and JunkClearActivity, so they know the service is up.
	 */
	public void onEventAsync(ServicePingEvent event) {
		EventBus.getDefault().post(new ModelBase());
	}

	/**
	 * The memory boost's process scan: one ProcessInfoHolder per running app (this app left out)
	 * with its memory, each followed by Pair(done, total); then IdHolder(2) and CountHolder2(1).
	 */
	public void onEventAsync(StartProcessScanEvent event) {
		// Reset first so a stop sent during an earlier scan does not end this one.
		processScanStopped = false;
		List<ProcessInfo> found = new ArrayList<>();
		Set<String> foreground = new HashSet<>();
		try {
			loadProcesses(found);
			// Collects foreground process names by importance; setForeground below matches them
			// against package names.
			for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					foreground.add(info.processName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This app's own package is removed from the results.
		Iterator<ProcessInfo> iter = found.iterator();
		while (iter.hasNext()) {
			if (iter.next().getPackageName().equals(mainService.getPackageName())) {
				iter.remove();
			}
		}
		// Published before memory sizes are filled in, so stop requests by pid can match entries
		// while the loop below still runs.
		scannedProcesses = found;
		PackageManager packageManager = mainService.getPackageManager();
		List<String> ignoreList = IgnoreListManager.getInstance(app).getIgnoreList();
		// A stop request ends the loop between entries, and the closing IdHolder and CountHolder2
		// are still posted. Pair reports progress, e.g. the third of ten entries posts Pair(3,
		// 10).
		for (int i = 0; i < found.size() && !processScanStopped; i++) {
			ProcessInfo info = found.get(i);
			info.setMemory(MemoryUtil.getProcessMemory(mainService, info.getPid()));
			info.setForeground(foreground.contains(info.getPackageName()));
			try {
				// Apps on the memory boost ignore list start unticked, as system apps do.
				int flags = packageManager.getApplicationInfo(info.getPackageName(), 0).flags;
				info.setSystem((flags & ApplicationInfo.FLAG_SYSTEM) != 0 || ignoreList.contains(info.getPackageName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			EventBus.getDefault().post(new ProcessInfoHolder(info));
			EventBus.getDefault().post(new Pair(i + 1, found.size()));
		}
		EventBus.getDefault().post(new IdHolder(2));
		EventBus.getDefault().post(new CountHolder2(1));
	}

	/**
	 * Runs on an EventBus background thread; the running scan sees the flag at its next iteration.
	 */
	public void onEventAsync(StopProcessScanEvent event) {
		processScanStopped = true;
	}

	/**
	 * Stop requests. Type 0 names one scanned process by pid, type 1 carries the ticked AppItems
	 * (package in message), type 3 a list of package names.
	 */
	public void onEventAsync(ItemGroup group) {
		List<String> packages = new ArrayList<>();
		// Type 0 stops every scanned entry with that pid; any count other than 0, 1 or 3, or a
		// null list, leaves nothing to stop.
		if (group.getCount() == 0) {
			for (ProcessInfo info : scannedProcesses) {
				if (info.getPid() == group.getId()) {
					packages.add(info.getPackageName());
				}
			}
		} else if (group.getCount() == 1 && group.getItems() != null) {
			for (AppItem item : group.getItems()) {
				packages.add(item.message);
			}
		} else if (group.getCount() == 3 && group.getOtherItems() != null) {
			for (Object name : group.getOtherItems()) {
				packages.add(String.valueOf(name));
			}
		}
		for (String packageName : packages) {
			try {
				// Each package is stopped through killBackgroundProcesses; a failure for one is
				// printed and the rest still run.
				activityManager.killBackgroundProcesses(packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onEventAsync(CoolerBoostEvent event) {
		lastUserActiveTime = System.currentTimeMillis();
	}
	
	public void onEventMainThread(TextHolder event) {
		try {
			// The manager is fetched again if missing before asking it to restart the named
			// package; failures are only printed.
			if(null == activityManager) {
				activityManager = (ActivityManager) mainService.getSystemService(Context.ACTIVITY_SERVICE);
			}
			
			activityManager.restartPackage(event.getText());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Level 1 answers with the memory boost list, or the CPU pick when that is empty; level 2
	 * recomputes the CPU list and lets updateBoostLists post it, on the main thread here,
	 * including its 200 ms sleep and /proc reads.
	 */
	public void onEventMainThread(LevelHolder event) {
		if(event.getLevel() == 1) {
			if(memBoostList.size() > 0) {
				EventBus.getDefault().post(new ItemListHolder2(memBoostList));
			}
			else {
				EventBus.getDefault().post(new ItemListHolder2(cpuTopList));
			}
		}
		else if(event.getLevel() == 2) {
			updateBoostLists(2);
		}
	}

	/**
	 * Records restart counts for running services, reached from the tenth-tick path while a task
	 * runs. Services of system apps, VPN-list, one-tap-list or ignore-list packages, anything
	 * containing "chrome", and services with pid 0 (not running in a process) are skipped. Each
	 * remaining service becomes an AppItem with pid in score, process name in message and label in
	 * version. Level is the stored level plus one when the stored pid differs, e.g. level 2 at pid
	 * 1000 now at pid 1500 gives 3; an unchanged pid gives 0.
	 */
	private void reportRunningApps() {
		try {
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 
					&& ApplicationEx.getPrefs(app).getBoolean("notification", true)) {
				
				if (! mainService.isTaskRunning()) {
					return;
				}
				
				ArrayList<AppItem> arrayList = new ArrayList<>();
				Map<String, AppItem> appMap = processHelper.getRestartRecords();
				
				PackageManager packageManager = mainService.getPackageManager();
				List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
				List<String> whiteList = IgnoreListManager.getInstance(app).getIgnoreList();
				for (ActivityManager.RunningServiceInfo info : runningServiceInfos) {
					try {
						String processName = info.process;
						if(TextUtils.isEmpty(processName)) {
							continue;
						}
						
						String pkgName = processName;
						// A process name such as pkg:worker is cut at the colon to get its
						// package, pkg.
						if(pkgName.contains(":")) {
							int idx = pkgName.indexOf(":");
							pkgName = pkgName.substring(0, idx);
						}
						
						if (AppLists.vpnPackages.contains(pkgName) ) {
							continue;
						}
						
						PackageInfo pkInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_SERVICES);
						if ((pkInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
							continue;
						}
						
						if(AppLists.getOneTapPackages().contains(pkgName)
								|| pkgName.toLowerCase(Locale.ENGLISH).indexOf("chrome") != -1
								|| whiteList.contains(pkgName)) {
							continue;
						}
						
						int pid = info.pid;
						if(pid == 0) continue;
						
						AppItem newItem = new AppItem();
						
						String appName = "";
						newItem.score = pid;
						newItem.message = processName;
						newItem.level = 0;
						if(null != appMap.get(processName)) {
							if(appMap.get(processName).score != pid) {
								newItem.level = appMap.get(processName).level + 1;
								appName = appMap.get(processName).version;
							}
							else {
								// An unchanged pid sets appName to null so the label is loaded
								// afresh below.
								appName = null;
							}
						}
						
						if(TextUtils.isEmpty(appName)) {
							try {
								appName = String.valueOf(packageManager.getPackageInfo(pkgName, PackageManager.GET_SERVICES).applicationInfo.loadLabel(packageManager));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						newItem.version = TextUtils.isEmpty(appName) ? "" : appName;
						arrayList.add(newItem);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Nothing is saved when no service passed the filters.
				if(arrayList.size() > 0) {
					processHelper.saveRestartRecords(arrayList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



}
