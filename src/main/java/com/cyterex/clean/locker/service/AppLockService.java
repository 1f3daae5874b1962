/*
 * Runs a background service that works out which app is in the foreground and, for packages in the
 * locked set, starts LockService with a compare intent. scheduleMonitor keeps re-delivering the
 * start action, through a Timer on API 21+ and a repeating alarm below that. Each delivery
 * initializes the service once, then compares the foreground package with currentPackage from the
 * previous delivery. lockStates marks each locked package as locked or temporarily unlocked, and
 * mHandler runnables tracked in pendingLocks lock it again after lockDelay. The stop and restart
 * actions end in shutdown or stopSelf, and onDestroy then reschedules polling, broadcasts a
 * stopped event, or neither.
 */
package com.cyterex.clean.locker.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import de.greenrobot.event.EventBus;

import com.cyterex.clean.R;
import com.cyterex.clean.activity.MainActivity;
import com.cyterex.clean.locker.list.AppLockManager;
import com.cyterex.clean.model.event.LockAllEvent;
import com.cyterex.clean.service.accessibility.PowerAccessibilityService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class AppLockService extends Service
{
    /**
     * Set true by scheduleMonitor and onStart; onDestroy sets it false except on the restart path,
     * where startMonitor sets it true again.
     */
    public static boolean running = false;
    /**
     * A single Timer shared by all calls on API 21+; scheduleMonitor cancels the previous one
     * before replacing it, so only one timer ticks.
     */
    private static Timer t;
    /**
     * Holds the last intent the timer task passed to startService.
     */
    private static Intent service;
    /**
     * Cached so that setRepeating and the later AlarmManager.cancel both receive the same
     * PendingIntent instance.
     */
    private static PendingIntent alarmIntent = null;
    /**
     * Read on every timer tick, so a tick that is already queued when cancelMonitor runs returns
     * without starting the service.
     */
    private static boolean tStop = false;
    private boolean stopRequested = false;
    private Handler mHandler;
    private BroadcastReceiver mReceiver;
    /**
     * One entry per package, holding the runnable posted to mHandler so that cancelPendingLock can
     * remove it; a later put for the same package overwrites the entry.
     */
    private Map<String, Runnable> pendingLocks;
    /**
     * Zero means lock at once; otherwise 3 * 60 * 1000 = 180000 ms (3 minutes), chosen when the
     * R.string.zz preference is true.
     */
    private long lockDelay;
    private boolean lockOnScreenOff;
    private boolean keepForeground;
    private ActivityManager activityManager;
    /**
     * The key set is filled once from AppLockManager.getLockedApps and never grows: every later
     * put either checks the key first or targets a key that was just seen. true means locked,
     * false means unlocked for now.
     */
    private Map<String, Boolean> lockStates;
    /**
     * Foreground package seen on the previous delivery: "onetap-default" after onCreate, "" after
     * screen on, and null when detection failed.
     */
    private String currentPackage;
    /**
     * Guards the one-time setup in onStartCommand for this instance.
     */
    private boolean initialized = false;
    /**
     * Read by onDestroy so that a restart reschedules polling and skips the stopped broadcast.
     */
    private boolean restartRequested = false;
    private Handler settingsHandler;
    /**
     * One runnable reused across broadcasts, so removeCallbacks can drop an earlier pending relock
     * before the new one is posted.
     */
    private Runnable settingsRelock;

    /**
     * Starts periodic delivery of the start action. The interval text comes from the preference
     * keyed R.string.a0b, defaulting to R.string.a0j, and Long.parseLong throws on text that is
     * not numeric.
     */
    static void scheduleMonitor(final Context context)
    {
        running = true;

        if (Build.VERSION.SDK_INT >= 21)
        {
            if (t != null)
            {
                t.cancel();
            }
            t = new Timer();
            // Cleared here because an earlier cancelMonitor left it true, which would make every
            // tick of the new timer return at once.
            tStop = false;
            TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Exceptions are caught inside run because an uncaught exception in a
                    // TimerTask ends the Timer thread, which would stop all later ticks.
                    try
                    {
                        if (tStop)
                        {
                            return;
                        }
                        service = new Intent(context, AppLockService.class);
                        service.setAction("com.cyterex.locker.intent.action.start_lock_service");
                        context.startService(service);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            String interval = AppLockManager.getPreferences(context).getString(context.getString(R.string.a0b), context.getString(R.string.a0j));
            // Runs first after a delay of 0, then every interval ms; for example "500" gives ticks
            // at 0, 500, 1000 ms. An empty string falls back to R.string.a0j on this path.
            t.schedule(task, 0, Long.parseLong(interval.length() == 0 ? context.getString(R.string.a0j) : interval));
        }
        else
        {
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pe = getPendingIntent(context);
            String interval = AppLockManager.getPreferences(context).getString(context.getString(R.string.a0b), context.getString(R.string.a0j));
            // ELAPSED_REALTIME fires without waking the device, and the first fire is now. On this
            // path an empty interval string becomes "0" instead of the R.string.a0j default.
            mgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), Long.parseLong(interval.length() == 0 ? "0" : interval), pe);
        }
    }

    /**
     * Stops the periodic start deliveries. On API 21+ tStop is set before the timer is cancelled,
     * because Timer.cancel does not stop a run that has already begun. The alarm path cancels
     * through the same cached PendingIntent.
     */
    static void cancelMonitor(Context context)
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
            tStop = true;
            if (t != null)
            {
                t.cancel();
                t.purge();
                t = null;
                if (service != null)
                {
                    service.setAction("com.cyterex.locker.intent.action.stop_lock_service");
                }
            }
        }
        else
        {
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pe = getPendingIntent(context);
            mgr.cancel(pe);
        }
    }

    public static void startMonitor(Context context)
    {
        scheduleMonitor(context);
    }

    public static void noop()
    {
    }

    /**
     * The force_restart extra makes the restart branch of onStartCommand restart even an instance
     * that never initialized.
     */
    public static void requestRestart(final Context context)
    {
        Intent stopIntent = new Intent(context, AppLockService.class);
        stopIntent.setAction("com.cyterex.locker.intent.action.restart_lock_service");
        stopIntent.putExtra("com.cyterex.locker.intent.extra.force_restart", true);
        context.startService(stopIntent);
    }

    /**
     * Polling is cancelled first so that no further start deliveries arrive after the stop action
     * triggers shutdown.
     */
    public static void requestStop(final Context context)
    {
        cancelMonitor(context);
        Intent stopIntent = new Intent(context, AppLockService.class);
        stopIntent.setAction("com.cyterex.locker.intent.action.stop_lock_service");
        context.startService(stopIntent);
    }

    /**
     * Scans the running services for this class name; any exception during the lookup is reported
     * as not running.
     */
    public static boolean isServiceRunning(Context context)
    {
        boolean isRunning;
        try
        {
            isRunning = false;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> l = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo aL : l)
            {
                if (AppLockService.class.getName().equals(aL.service.getClassName()))
                {
                    isRunning = true;
                }
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return isRunning;
    }

    /**
     * Created lazily and cached in a static field, with request flags 0.
     */
    private static PendingIntent getPendingIntent(Context context)
    {
        if (alarmIntent == null)
        {
            Intent intent = new Intent(context, AppLockService.class);
            intent.setAction("com.cyterex.locker.intent.action.start_lock_service");
            alarmIntent = PendingIntent.getService(context, 1193135, intent, 0);
        }
        return alarmIntent;
    }

    /**
     * Method to get foreground application (LOLLIPOP)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getForegroundFromUsageStats()
    {
        String topPackageName = null;
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        // Keyed by last-used time so that lastKey gives the most recently used app; entries with
        // the same timestamp overwrite each other.
        SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
        long time = System.currentTimeMillis();
        // Looks back 200000 ms (200 seconds). A null or empty result leaves the map empty, so the
        // method returns null.
        List<UsageStats> usageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager
                .INTERVAL_BEST, time - 200000, time);
        if (usageStats != null)
        {
            for (UsageStats usageStat : usageStats)
            {
                mySortedMap.put(usageStat.getLastTimeUsed(), usageStat);
            }
            if (mySortedMap != null && !mySortedMap.isEmpty())
            {
                UsageStats recent = mySortedMap.get(mySortedMap.lastKey());
                try
                {
                    topPackageName = recent.getPackageName();
                    // last event 2 means the app was moved to the background
                    Field field = recent.getClass().getDeclaredField("mLastEvent");
                    // Reads the event field through reflection. Any failure is caught after
                    // topPackageName has already been set, so the most recent package is still
                    // returned.
                    int value = (Integer) field.get(recent);
                    if (2 == value)
                    {
                        // Keeping the previous package makes the caller see no change when the
                        // most recent app has only gone to the background.
                        topPackageName = currentPackage;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return topPackageName;
    }

    /**
     * Method to determine the foreground process
     */
    private String getForegroundPackage()
    {
        // Below API 21 it uses the top running task, and otherwise usage stats. Every exception
        // ends in null, which onStartCommand treats as unknown.
        try
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                String PackageName = (activityManager.getRunningTasks(1).get(0)).topActivity.getPackageName();
                if (PackageName != null && PackageName != "")
                {
                    return PackageName;
                }
            }
            else
            {
                try
                {
                    return getForegroundFromUsageStats();
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Sets stopRequested before stopSelf, so onDestroy broadcasts the stopped event and does not
     * reschedule polling.
     */
    private void shutdown()
    {
        cancelMonitor(this);
        stopRequested = true;
        stopForeground(true);
        stopSelf();
    }

    /**
     * Only packages already in lockStates are updated, so unknown packages are ignored.
     */
    final void lockApp(String packageName)
    {
        if (lockStates.containsKey(packageName))
        {
            lockStates.put(packageName, true);
        }
    }

    public void unlockApp(final String packageName)
    {
        if (lockStates.containsKey(packageName))
        {
            lockStates.put(packageName, false);
        }
    }

    /**
     * Precondition: packageName is a key of lockStates, because the Boolean is unboxed; its caller
     * checks containsKey. Only an unlocked app is scheduled; with lockDelay 180000 it locks 3
     * minutes after being left unless cancelPendingLock runs first.
     */
    public void scheduleLock(final String packageName)
    {
        if (lockStates.get(packageName) == false)
        {
            if (lockDelay != 0)
            {
                Runnable lockRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lockApp(packageName);
                    }
                };
                mHandler.postDelayed(lockRunnable, lockDelay);
                // Recorded so that returning to the app within the delay lets cancelPendingLock
                // remove this runnable.
                pendingLocks.put(packageName, lockRunnable);
            }
            else
            {
                lockApp(packageName);
            }
        }
    }

    /**
     * Does nothing when no runnable is recorded for the package.
     */
    public void cancelPendingLock(final String packageName)
    {
        if (pendingLocks.containsKey(packageName))
        {
            mHandler.removeCallbacks(pendingLocks.get(packageName));
            pendingLocks.remove(packageName);
        }
    }

    /**
     * With a delay, after lockDelay it clears the R.string.a02 value if that value still names
     * this package, which ends its guest match in onStartCommand; with no delay it locks at once.
     * It shares the pendingLocks key with scheduleLock, so the entry holds whichever runnable was
     * stored last.
     */
    public void scheduleRelock(final String packageName)
    {
        if (lockDelay != 0)
        {
            Runnable lockRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    AppLockManager manager = new AppLockManager(AppLockService.this);
                    String recentPackageName = manager.getString(R.string.a02);
                    if (recentPackageName != null && recentPackageName.equals(packageName))
                    {
                        manager.put(R.string.a02, null);
                    }
                }
            };
            pendingLocks.put(packageName, lockRunnable);
            mHandler.postDelayed(lockRunnable, lockDelay);
        }
        else
        {
            lockApp(packageName);
        }
    }

    /**
     * Called from the EventBus LockAllEvent handler and from the screen-off receiver.
     */
    void lockAll()
    {
        for (Map.Entry<String, Boolean> entry : lockStates.entrySet())
        {
            entry.setValue(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Bound clients reach this instance through LockBinder.getService.
        return new LockBinder(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Checked first because EventBus throws when an object is registered twice, and onCreate
        // can run again after the service is recreated.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        // An initial value that the first detected package differs from, so the first delivery
        // counts as a change.
        currentPackage = "onetap-default";
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        // mReceiver is set only when setup got that far, so an instance that never initialized has
        // nothing to unregister.
        if (mReceiver != null)
        {
            unregisterReceiver(mReceiver);
        }
        if (keepForeground)
        {
            stopForeground(true);
        }

        // A restart reschedules polling, which starts a fresh instance with the start action. A
        // requested stop broadcasts service_stopped. A destroy without either request reschedules
        // polling so the service comes back.
        if (restartRequested)
        {
            startMonitor(this);
            restartRequested = false;
        }
        else
        {
            if (stopRequested)
            {
                Intent i = new Intent("com.cyterex.locker.intent.action.service_stopped");
                i.addCategory("com.cyterex.locker.intent.category.service_start_stop_event");
                sendBroadcast(i);
            }
            else
            {
                startMonitor(this);
            }
            stopRequested = false;
            running = false;
        }
    }

    /**
     * By EventBus naming, a posted LockAllEvent reaches this method on a background thread.
     */
    public void onEventAsync(LockAllEvent event)
    {
        lockAll();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        running = true;
    }

    /**
     * The start action, or a null intent after a sticky re-creation, runs setup once and then one
     * polling step. The stop and restart actions are handled below. Only a disabled service
     * returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        /*
         * initialization routine
         */
        if (intent == null || "com.cyterex.locker.intent.action.start_lock_service".equals(intent.getAction()))
        {
            if (!initialized)
            {
                boolean ret = false;
                try
                {
                    // When the service is disabled, it shuts down and returns START_NOT_STICKY so
                    // the system does not re-create it.
                    if (new AppLockManager(this).isServiceDisabled())
                    {
                        ret = false;
                    }
                    else
                    {
                        mHandler = new Handler();
                        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        pendingLocks = new HashMap<String, Runnable>();
                        lockStates = new HashMap<String, Boolean>();
                        mReceiver = new BroadcastReceiver()
                        {
                            @Override
                            public void onReceive(Context context, Intent intent)
                            {
                                // Screen on sets currentPackage to "", so the app shown after
                                // unlocking the screen counts as newly opened, and restarts
                                // polling.
                                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                                {
                                    currentPackage = "";
                                    scheduleMonitor(AppLockService.this);
                                }
                                // Screen off stops polling. With lockOnScreenOff set, every app is
                                // locked, R.string.a05 is set to 0L and R.string.a02 is cleared,
                                // so no guest match carries past the screen turning off.
                                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                                {
                                    cancelMonitor(AppLockService.this);
                                    if (lockOnScreenOff)
                                    {
                                        lockAll();
                                        AppLockManager manager = new AppLockManager(AppLockService.this);
                                        manager.put(R.string.a05, 0L);
                                        manager.apply();
                                        new AppLockManager(AppLockService.this).put(R.string.a02, null);
                                    }
                                }
                                // When "cando" is true and Settings is locked, Settings is
                                // unlocked for 5 * 60 * 1000 = 300000 ms, and each new broadcast
                                // restarts that window. When it is false, Settings is locked again
                                // at once.
                                if (intent.getAction().equals(PowerAccessibilityService.getStateAction(getApplicationContext())))
                                {
                                    if (intent.getBooleanExtra("cando", false))
                                    {
                                        if (lockStates.get("com.android.settings") != null && lockStates.get("com.android.settings"))
                                        {
                                            lockStates.put("com.android.settings", false);
                                            if (settingsHandler == null)
                                            {
                                                settingsHandler = new Handler();
                                            }
                                            if (settingsRelock == null)
                                            {
                                                settingsRelock = new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        lockStates.put("com.android.settings", true);
                                                    }
                                                };
                                            }
                                            settingsHandler.removeCallbacks(settingsRelock);
                                            settingsHandler.postDelayed(settingsRelock, 5 * 60 * 1000);
                                        }
                                    }
                                    else
                                    {
                                        if (lockStates.get("com.android.settings") != null && !lockStates.get("com.android.settings"))
                                        {
                                            lockStates.put("com.android.settings", true);
                                        }
                                    }
                                }
                            }
                        };
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Intent.ACTION_SCREEN_ON);
                        filter.addAction(Intent.ACTION_SCREEN_OFF);
                        filter.addAction(PowerAccessibilityService.getStateAction(getApplicationContext()));
                        registerReceiver(mReceiver, filter);
                        // Every listed app starts locked.
                        for (String app : AppLockManager.getLockedApps(this))
                        {
                            lockStates.put(app, true);
                        }
                        AppLockManager manager = new AppLockManager(this);
                        if (manager.getBoolean(R.string.zz, R.bool.f) == true)
                        {
                            lockDelay = 3 * 60 * 1000;
                        }
                        else
                        {
                            lockDelay = 0;
                        }
                        lockOnScreenOff = manager.getBoolean(R.string.a0c, R.bool.n);
                        // The minimum priority is used when the R.string.a01 preference is true,
                        // and priority 0 otherwise.
                        int notificationPriority = new AppLockManager(this).getBoolean(R.string.a01, R.bool.k) ? Notification.PRIORITY_MIN : 0;
                        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
                        String contentTitle = getString(R.string.n4);
                        String contentText = getString(R.string.n2);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                        builder.setSmallIcon(R.drawable.hf);
                        builder.setContentTitle(contentTitle);
                        builder.setContentText(contentText);
                        builder.setWhen(System.currentTimeMillis());
                        builder.setContentIntent(mainPendingIntent);
                        builder.setOngoing(true);
                        builder.setPriority(notificationPriority);
                        try
                        {
                            // The service enters the foreground with an ongoing notification, and
                            // a failure is only logged. If keepForeground is false, the
                            // notification is removed again right after.
                            startForeground(11259186, builder.build());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        keepForeground = new AppLockManager(this).getBoolean(R.string.a0d, R.bool.o);
                        if (!keepForeground)
                        {
                            stopForeground(true);
                        }
                        // Polling starts and a service_started broadcast goes out only once setup
                        // has succeeded.
                        startMonitor(this);
                        Intent i = new Intent("com.cyterex.locker.intent.action.service_started");
                        i.addCategory("com.cyterex.locker.intent.category.service_start_stop_event");
                        sendBroadcast(i);
                        ret = true;

                    }
                    // ret stays false only on the disabled path. An exception jumps past this
                    // check to the catch block.
                    if (!ret)
                    {
                        shutdown();
                        return START_NOT_STICKY;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Set even when setup threw, so setup is tried only once per instance.
                initialized = true;
            }
            String foregroundPackageName = getForegroundPackage();
            // When this app itself is in front, it calls LockService.sendHide.
            if (foregroundPackageName != null && foregroundPackageName.equals(getPackageName()))
            {
                LockService.sendHide(this);
            }
            // A change is handled only when the new package is known, differs from the previous
            // one, the previous one is not null, and the new one is not this app.
            if (foregroundPackageName != null && !foregroundPackageName.equals(currentPackage) && currentPackage != null && !foregroundPackageName.equals(getPackageName()))
            {
                AppLockManager manager = new AppLockManager(this);
                String recentPackageName = manager.getString(R.string.a02);
                boolean isGuest = false;
                // Guest case: the foreground app equals the R.string.a02 value. With a delay, for
                // locked app X it unlocks X, scheduleRelock posts A, scheduleLock posts B over A's
                // entry, and cancelPendingLock then removes B, while A later clears R.string.a02.
                // With no delay, X is locked at once and the compare intent below is still sent.
                if (foregroundPackageName.equals(recentPackageName))
                {
                    if (recentPackageName != null)
                    {
                        unlockApp(recentPackageName);
                    }
                    currentPackage = foregroundPackageName;
                    isGuest = true;
                }
                if (isGuest)
                {
                    scheduleRelock(currentPackage);
                }
                // The app being left, unless the guest branch replaced it with the foreground app.
                String newPackage = currentPackage;
                if (lockStates.containsKey(newPackage))
                {
                    // Leaving a locked app starts its relock, and moving on to an unlisted app
                    // other than this one calls LockService.sendHide.
                    scheduleLock(newPackage);
                    if (!getPackageName().equals(newPackage) && !getPackageName().equals
                            (foregroundPackageName) && !lockStates.containsKey
                            (foregroundPackageName))
                    {
                        LockService.sendHide(this);
                    }
                }
                else
                {
                    currentPackage = foregroundPackageName;
                }
                if (lockStates.containsKey(foregroundPackageName))
                {
                    // Only a locked foreground app gets a compare intent for LockService, with its
                    // package name in the extraHomePressed extra.
                    if (lockStates.get(foregroundPackageName))
                    {
                        Intent checkIntent = LockService.createCompareIntent(this,
                                foregroundPackageName);
                        checkIntent.setAction(LockService.actionCompare);
                        checkIntent.putExtra(LockService.extraHomePressed, foregroundPackageName);
                        startService(checkIntent);
                    }
                    // Returning to the app within the delay removes its pending relock, so it
                    // stays unlocked.
                    cancelPendingLock(foregroundPackageName);
                }
            }
            // Stored for the next delivery even when null; the delivery after a null then skips
            // the comparison and only records the package.
            currentPackage = foregroundPackageName;
        }

        /*
         * stop service as per request
         */
        else if ("com.cyterex.locker.intent.action.stop_lock_service".equals(intent.getAction()))
        {
            // Stops polling and the service.
            shutdown();
        }

        /*
         * restart the service as per request
         */
        else if ("com.cyterex.locker.intent.action.restart_lock_service".equals(intent.getAction()))
        {
            // A restart happens when the instance is initialized or when force_restart is set:
            // restartRequested makes onDestroy reschedule polling. Otherwise the service simply
            // shuts down.
            if (initialized || intent.getBooleanExtra("com.cyterex.locker.intent.extra.force_restart", false) == true)
            {
                restartRequested = true;
                stopSelf();
            }
            else
            {
                shutdown();
            }
        }
        // START_STICKY lets the system re-create the service with a null intent, which the start
        // branch handles.
        return START_STICKY;
    }
}
