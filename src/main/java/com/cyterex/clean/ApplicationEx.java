package com.cyterex.clean;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.ItemGroup;
import com.cyterex.clean.model.bean.PathFilter;
import com.cyterex.clean.model.entry.JunkList;
import com.cyterex.clean.model.event.CountHolder;
import com.cyterex.clean.model.event.PackageActionFinishedEvent;
import com.cyterex.clean.quietnotifications.QuietNotificationPrefs;
import com.cyterex.clean.quietnotifications.database.DatabaseHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * The application object (the manifest's application class). It holds the one settings store
 * (the default SharedPreferences), the live temperatures, and the state that screens and
 * services hand to each other.
 */
public class ApplicationEx extends Application {

    /**
     * Key of a JSON array of {packageName, appName} of apps uninstalled with their data kept.
     */
    public static final String CLEAN_RECORD_KEY = "clean_record";

    /** A junk-scan result is reused for this long. */
    private static final long SCAN_VALIDITY = 30 * 60 * 1000L;

    private static ApplicationEx instance;

    /** Temperatures in degrees Celsius, 0 while unknown. */
    public static int cpuTemperature = 0;
    public static int batteryTemperature = 0;
    /** The thermal-zone file the CPU temperature is read from. */
    public static String tempFilePath;
    /** Temperature reminder threshold in degrees Celsius (pref temp_value). */
    public static int defaultTempThreshold = 60;

    public static boolean inForeground = false;
    public static boolean settingsVisible = false;
    public static boolean rootRequested = false;
    public static boolean notificationPaused = false;
    public static boolean blockNotifications = false;
    public static boolean isExiting = false;
    public static boolean dialogEnabled = true;
    public static boolean isBoosting = false;
    public static long boostStartTime = 0L;

    private boolean serviceRunning = false;
    private List<JunkList> scanResult;
    private long lastScanTime = 0L;
    private List<AppItem> cacheList = new ArrayList<AppItem>();
    private long lastCleanTime = 0L;
    private Map<String, String> appLabels = new HashMap<String, String>();
    private final HashSet<String> observedApks = new HashSet<String>();
    private Set<String> apkFolders = new HashSet<String>();
    private List<AppItem> preinstalledApps;
    private List<AppItem> movedApps;
    private Activity chargingActivity;
    private Map<String, Object> ignoredPackages;
    private PathFilter pathFilter;
    private List<ItemGroup> albums;
    private long lastUpdateTime = 0L;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences prefs = getPrefs(this);
        if (!prefs.contains("first_launch_time")) {
            prefs.edit().putLong("first_launch_time", System.currentTimeMillis()).apply();
        }
        DatabaseHolder.init(this);
        Analytics.getInstance().init(this);
        AdConfig.loadDefaults();
    }

    public static ApplicationEx getInstance() {
        return instance;
    }

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPrefs() {
        return getPrefs(instance);
    }

    /** The quiet-notification settings, kept in their own file. */
    public SharedPreferences getQuietNotificationPrefs() {
        return QuietNotificationPrefs.getPrefs(this);
    }

    public long getFirstLaunchTime() {
        return getPrefs(this).getLong("first_launch_time", 0L);
    }

    public void increaseCleanCount() {
        SharedPreferences prefs = getPrefs(this);
        prefs.edit().putInt("clean_count", prefs.getInt("clean_count", 0) + 1).apply();
    }

    public boolean isCelsius() {
        return "0".equals(getPrefs(this).getString("temp_type", "0"));
    }

    public boolean is12HourFormat() {
        return !DateFormat.is24HourFormat(this);
    }

    /** True while no boost is running. */
    public static boolean isBoostEnabled() {
        return !isBoosting;
    }

    /** Records the time of the user's last action. */
    public static void onUserActive() {
        getPrefs().edit().putLong("last_active_time", System.currentTimeMillis()).apply();
    }

    public void setServiceRunning(boolean running) {
        serviceRunning = running;
    }

    public boolean isServiceRunning() {
        return serviceRunning;
    }

    public List<JunkList> getScanResult() {
        return scanResult;
    }

    public void setScanResult(List<JunkList> result) {
        scanResult = result;
    }

    public long getLastScanTime() {
        return lastScanTime;
    }

    public void setLastScanTime(long time) {
        lastScanTime = time;
    }

    public long getScanValidity() {
        return SCAN_VALIDITY;
    }

    public List<AppItem> getCacheList() {
        return cacheList;
    }

    public void setCacheList(List<AppItem> list) {
        cacheList = list;
    }

    public long getLastCleanTime() {
        return lastCleanTime;
    }

    public void setLastCleanTime(long time) {
        lastCleanTime = time;
    }

    /** Installed packages, package name to label. */
    public Map<String, String> getAppLabels() {
        return appLabels;
    }

    public void setAppLabels(Map<String, String> labels) {
        appLabels = labels;
    }

    /** APK files seen by the file observer; callers synchronize on the set. */
    public HashSet<String> getObservedApks() {
        return observedApks;
    }

    public void setLeftoverPaths(Set<String> paths) {
        apkFolders = paths;
    }

    public Set<String> getApkFolders() {
        return apkFolders;
    }

    /** Hands the preinstalled apps over to the preinstalled-apps screen. */
    public void notifyChanged(List<AppItem> apps) {
        preinstalledApps = apps;
    }

    public List<AppItem> getPreinstalledApps() {
        return preinstalledApps;
    }

    public void setMovedApps(List<AppItem> apps) {
        movedApps = apps;
    }

    public List<AppItem> getMovedApps() {
        return movedApps;
    }

    public void setCurrentActivity(Activity activity) {
        chargingActivity = activity;
    }

    public Activity getChargingActivity() {
        return chargingActivity;
    }

    public Map<String, Object> getIgnoredPackages() {
        return ignoredPackages;
    }

    public PathFilter getPathFilter() {
        return pathFilter;
    }

    /** The APK paths for the junk scan: the file observer's set, as getObservedApks gives it. */
    public HashSet<String> getFilterSet() {
        return observedApks;
    }

    public List<ItemGroup> getAlbums() {
        return albums;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Opens the system "App info" page of a package; a hint above 0 asks OverlayMessenger to show
     * that hint over it.
     */
    public static void openAppDetails(Context context, String packageName, int hint) {
        Intent intent = appDetailsIntent(packageName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            return;
        }
        if (hint > 0) {
            CountHolder holder = new CountHolder();
            holder.setCount(hint);
            EventBus.getDefault().post(holder);
        }
    }

    /** The intent of the system "App info" page of a package. */
    public static Intent appDetailsIntent(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    }

    /** Removes the hint shown over the "App info" page. */
    public static void finishPackageAction() {
        EventBus.getDefault().post(new PackageActionFinishedEvent());
    }
}
