/*
 * Keeps an in-memory index of installed packages, with their lowercased labels and PackageInfo
 * objects, and builds AppItem records for app scans requested over EventBus. Construction
 * registers a receiver for package additions and removals, collects home-screen packages and
 * starts a thread that fills the index and then sets ready. The receiver does nothing and the scan
 * handler waits until ready is set. A scan turns each package into an AppItem: system apps are
 * stored and posted at once, others get an asynchronous size query. The handler then polls until
 * processedCount reaches totalCount or a poll limit runs out, and finished results are reused for
 * 30 minutes. Other handlers show and hide overlay windows on the main thread.
 */
package com.cyterex.clean.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.AppType;
import com.cyterex.clean.model.event.AppDataHolder;
import com.cyterex.clean.model.event.PackageEntry;
import com.cyterex.clean.model.event.ShowDialogEvent;
import com.cyterex.clean.model.event.ScanAppsEvent;
import com.cyterex.clean.model.event.StopScanEvent;
import com.cyterex.clean.model.event.ShowFloatWindowEvent;
import com.cyterex.clean.model.event.ShowToastEvent;
import com.cyterex.clean.model.event.HideWindowsEvent;
import com.cyterex.clean.model.event.ScanFinishedEvent;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.view.BottomToast;
import com.cyterex.clean.view.CustomToast;
import com.cyterex.clean.view.FloatWindow;
import com.cyterex.clean.view.dialog.DismissDialog;
import com.cyterex.util.StatsDbHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackageMonitor {
    /**
     * Written by the loader thread and read by the receiver and scan threads, hence volatile;
     * false until the index has been filled once.
     */
    private volatile boolean ready = false;
    private Map<String, String> labelByPackage = null;
    private Map<String, PackageInfo> packageInfos = null;
    private BroadcastReceiver packageReceiver = null;
    /**
     * Scan results keyed by package name; package-visible, synchronised, and cleared at the start
     * of each fresh scan.
     */
    Map<String, AppItem> appInfos = null;
    /**
     * Package-visible counter compared with totalCount to tell when a scan's size queries are all
     * done.
     */
    int processedCount = 0;
    /**
     * Number of non-system packages whose size was requested in the current scan.
     */
    private int totalCount = 0;
    private MainService service;
    private PackageManager packageManager = null;
    /**
     * Cleared by StopScanEvent or when a scan completes; scanPackages checks it before each
     * package.
     */
    volatile boolean scanning = false;
    /**
     * Packages that answer the home intent; their AppItems are marked not visible.
     */
    private Set<String> homePackages = new HashSet<>();
    /**
     * Time the last fresh scan completed, 0 until one does; drives the 30-minute reuse.
     */
    private long lastScanTime = 0;

    private FloatWindow floatWindow;
    private CustomToast timedWindow;

    private static PackageMonitor instance;

    private PackageMonitor(MainService service) {
        this.service = service;
        this.packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ready) {
                    if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                        // The data string looks like "package:com.example.app", so the part after
                        // the colon is the package name.
                        String pkg = intent.getDataString().split(":")[1];
                        // The removal event carries the label and PackageInfo known before
                        // removal; either is null if the package was never indexed.
                        PackageEntry entry = new PackageEntry();
                        entry.name = labelByPackage.get(pkg);
                        labelByPackage.remove(pkg);
                        entry.setPackageInfo(packageInfos.remove(pkg));
                        EventBus.getDefault().post(entry);

                        if(appInfos != null) {
                            appInfos.remove(pkg);
                        }
                    } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                        String pkg = intent.getDataString().split(":")[1];
                        PackageManager pm = context.getPackageManager();
                        try {
                            // The label is lowercased as in the initial load, and the package is
                            // fetched with signatures so isPlatformSigned can compare them. While
                            // results exist, the new package also gets an AppItem and a size
                            // query.
                            labelByPackage.put(pkg, pm.getApplicationLabel(pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA)).toString().toLowerCase());
                            PackageInfo packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                            packageInfos.put(pkg, packageInfo);

                            if(appInfos != null) {
                                loadPackageSize(pkg, buildAppInfo(packageInfo));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        IntentFilter ifa = new IntentFilter();
        ifa.addAction(Intent.ACTION_PACKAGE_ADDED);
        ifa.addAction(Intent.ACTION_PACKAGE_REMOVED);
        ifa.addDataScheme("package");
        // The receiver is registered before the maps below exist; ready, still false, keeps it
        // from touching them until the loader thread finishes.
        service.registerReceiver(packageReceiver, ifa);

        ready = false;
        labelByPackage = Collections.synchronizedMap(new HashMap<String, String>());
        packageInfos = Collections.synchronizedMap(new HashMap<String, PackageInfo>());
        packageManager = service.getPackageManager();
        loadHomePackages();

        appInfos = Collections.synchronizedMap(new HashMap<String, AppItem>());
        // Filling the index walks every installed package, so it runs off the calling thread;
        // ready turns true at its end.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                loadInstalledPackages();
            }
        }).start();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Not synchronised; the first call's service is kept, and release clears the instance so the
     * next call builds a new monitor.
     */
    public static PackageMonitor getInstance(MainService service) {
        if(instance != null) {
            return instance;
        } else {
            instance = new PackageMonitor(service);
            return instance;
        }
    }

    private void loadHomePackages() {
        homePackages.clear();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> homes = packageManager.queryIntentActivities(intent, 0);
            if(!homes.isEmpty()) {
                for(ResolveInfo resolveInfo : homes) {
                    if (!TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
                        homePackages.add(resolveInfo.activityInfo.packageName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the first signature with that of the "android" package. PackageInfo fetched without
     * GET_SIGNATURES, as in the initial load, carries no signatures and so counts as not
     * platform-signed. Any lookup failure also gives false.
     */
    private boolean isPlatformSigned(PackageInfo packageInfo) {
        boolean fromPlatform = false;
        if(packageInfo != null && packageInfo.signatures != null) {
            try {
                Signature[] platformSignature = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES).signatures;
                fromPlatform = platformSignature[0].equals(packageInfo.signatures[0]);
            } catch (Exception ignored) {
            }
        }
        return fromPlatform;
    }

    /**
     * Uses flag 0, so stored PackageInfo entries have no signatures unless a package is added
     * later through the receiver. Non-empty labels are lowercased, and the filled map is handed to
     * the application. ready is set even when loading fails, so code waiting on it does not spin
     * forever.
     */
    private void loadInstalledPackages() {
        try {
            PackageManager packageManager = service.getPackageManager();
            PackageInfo info;
            String label;
            for (PackageInfo pkgInfo : packageManager.getInstalledPackages(0)) {
                info = pkgInfo;
                label = String.valueOf(info.applicationInfo.loadLabel(packageManager));
                if (!TextUtils.isEmpty(label))
                    label = label.toLowerCase();
                labelByPackage.put(info.packageName, label);
                packageInfos.put(info.packageName, info);
            }
            ((ApplicationEx) service.getApplication()).setAppLabels(labelByPackage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ready = true;
    }

    /**
     * Reads lastlaunchtime for the package from the stats table that matches the SDK level. If
     * several rows match, the last one read wins, and a failed query gives 0.
     */
    protected long getLastLaunchTime(String processName) {
        long lastLaunchTime = 0;
        SQLiteDatabase database = StatsDbHelper.getInstance(service).getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = new String[] {"pkgname", "lastlaunchtime" };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cursor = database.query("onetap_prostats_high_version", columns, "pkgname=?", new String[] { processName }, null, null, null);
            } else {
                cursor = database.query("onetap_prostats", columns, "pkgname=?", new String[] { processName }, null, null, null);
            }
            while (cursor.moveToNext()) {
                try {
                    lastLaunchTime = cursor.getLong(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            lastLaunchTime = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastLaunchTime;
    }

    /**
     * Fills an AppItem from PackageInfo: the label (or the package name when loading fails) goes
     * to setVersion, the package name to setMessage, versionName to setCpuTime, versionCode as
     * text to setMemoryUsage, lastUpdateTime to setCacheSize and the uid to setCategory. Each call
     * also runs two stats-database queries.
     */
    AppItem buildAppInfo(PackageInfo pkgInfo) {
        AppItem appInfo = new AppItem();
        AppItem e = appInfo;
        try {
            e.setVersion(String.valueOf(pkgInfo.applicationInfo.loadLabel(packageManager)));
        } catch (Exception e1) {
            e.setVersion(pkgInfo.packageName);
        }

        e.setMessage(pkgInfo.packageName);
        e.setCpuTime(pkgInfo.versionName);
        e.setMemoryUsage(String.valueOf(pkgInfo.versionCode));
        e.setInstallTime(pkgInfo.firstInstallTime);
        e.setCacheSize(pkgInfo.lastUpdateTime);
        e.setCategory(pkgInfo.applicationInfo.uid);
        e.setPath(pkgInfo.applicationInfo.sourceDir);
        // Total size is the APK file's length, or 0 when sourceDir is missing or is a directory.
        File file = new File(pkgInfo.applicationInfo.sourceDir);
        if (file.exists() && !file.isDirectory()) {
            e.setTotalSize(file.length());
        } else {
            e.setTotalSize(0);
        }
        // installLocation is looked up reflectively on PackageInfo, then on ApplicationInfo
        Field field = null;
        try {
            field = PackageInfo.class.getField("installLocation");
        } catch (Exception e2) {
            try {
                field = ApplicationInfo.class.getField("installLocation");
            } catch (Exception e3) {
            }
        }
        // Stays 0 when neither class exposes the field or reading it fails.
        int i = 0;
        if (field != null) {
            try {
                i = field.getInt(pkgInfo);
            } catch (Exception e4) {
                try {
                    i = field.getInt(pkgInfo.applicationInfo);
                } catch (Exception e5) {
                }
            }
        }
        // System apps get installed false, and their removable value is left as it was.
        if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
            e.setAppType(AppType.FLAG_SYSTEM_APP);
            e.setInstalled(false);
        } else {
            e.setAppType(AppType.FLAG_NORMAL_APP);
            // An install location other than -1 (unspecified) and 1 (internal only) marks the app
            // movable ("installed"); the default 0 (auto) counts.
            if (i != -1 && i != 1) {
                e.setInstalled(true);
                String str = pkgInfo.applicationInfo.sourceDir;
                // An app whose source directory starts with /data/app or /system/app is not
                // removable; any other location is.
                if (str.startsWith("/data/app") || str.startsWith("/system/app")) {
                    e.setRemovable(false);
                } else {
                    e.setRemovable(true);
                }
            } else {
                e.setInstalled(false);
            }
        }
        e.setScanned(pkgInfo.applicationInfo.enabled);
        // Hidden when it is a home-screen app or signed with the platform key.
        e.visible = !homePackages.contains(pkgInfo.packageName) && !isPlatformSigned(pkgInfo);
        try {
            // String.valueOf turns a missing description into the text "null".
            e.title = String.valueOf(pkgInfo.applicationInfo.loadDescription(packageManager));
        } catch (Exception e6) {
            e6.printStackTrace();
        }
        e.setLabel(pkgInfo.applicationInfo.sourceDir);
        // Usage time arrives already multiplied by 1000 from getUsageTime; last launch time is
        // stored as read.
        e.setCodeSize(getUsageTime(pkgInfo.packageName));
        e.setLastRun(getLastLaunchTime(pkgInfo.packageName));
        return appInfo;
    }

    /**
     * Clears the singleton first so a later getInstance builds a fresh monitor, then unregisters
     * the package receiver and the EventBus subscription.
     */
    public void release() {
        instance = null;
        if (this.service != null) {
            this.service.unregisterReceiver(packageReceiver);
        }
        this.service = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Requests the package's sizes through hidden PackageManager methods found by reflection, with
     * results delivered later to PackageSizeObserver. A failure is only printed, so that package
     * never reports back and the scan's poll limit ends the wait.
     */
    public void loadPackageSize(String packageName, AppItem item) {
        if (packageName != null) {
            try {
                // From Android 8 the hidden query answers with no stats, so the APK length stands in
                // for the sizes and the result is reported at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PackageStats stats = new PackageStats(packageName);
                    stats.codeSize = item.getTotalSize();
                    new PackageSizeObserver(this, item).onGetStatsCompleted(stats, true);
                    return;
                }
                // the hidden size query has a different signature per API level
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // myUid() / 100000 gives the Android user id; uid 1010123, for example,
                    // belongs to user 10.
                    Method getSizeInfo = packageManager.getClass().getDeclaredMethod("getPackageSizeInfoAsUser", String.class, int.class, IPackageStatsObserver.class);
                    getSizeInfo.invoke(packageManager, packageName, android.os.Process.myUid() / 100000, new PackageSizeObserver(this, item));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Method getSizeInfo = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
                    getSizeInfo.invoke(packageManager, packageName, android.os.Process.myUid() / 100000, new PackageSizeObserver(this, item));
                } else {
                    Method getSizeInfo = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    getSizeInfo.invoke(packageManager, packageName, new PackageSizeObserver(this, item));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets both counters, then walks the snapshot. It returns as soon as scanning is cleared and
     * skips this app's own package.
     */
    protected void scanPackages(List<PackageInfo> packages) {
        processedCount = 0;
        totalCount = 0;
        for (PackageInfo pkgInfo : packages) {
            try {
                if (!scanning) {
                    return;
                }
                if (pkgInfo != null) {
                    if (!TextUtils.isEmpty(pkgInfo.packageName) && !service.getPackageName().equals(pkgInfo.packageName)) {
                        // A system package is skipped only when it is disabled in its
                        // ApplicationInfo and also set to disabled in PackageManager; every
                        // non-system package passes.
                        if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 || pkgInfo.applicationInfo.enabled || packageManager.getApplicationEnabledSetting(pkgInfo.packageName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                            AppItem item = buildAppInfo(pkgInfo);
                            // Only non-system items count towards totalCount and wait on a size
                            // query; system items are stored and posted at once without sizes.
                            if (item.getAppType() != AppType.FLAG_SYSTEM_APP) {
                                totalCount++;
                                loadPackageSize(pkgInfo.packageName, item);
                            } else {
                                appInfos.put(pkgInfo.packageName, item);
                                EventBus.getDefault().post(new AppDataHolder(item));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A package that throws is skipped and not counted.
                continue;
            }
        }
    }

    /**
     * Same lookup as getLastLaunchTime, but on the usagetime column, with the value multiplied by
     * 1000 before return, so a stored 90 becomes 90000; failures give 0.
     */
    protected long getUsageTime(String processName) {
        long usageTime = 0;
        SQLiteDatabase database = StatsDbHelper.getInstance(service).getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = new String[] {"pkgname", "usagetime" };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cursor = database.query("onetap_prostats_high_version", columns, "pkgname=?", new String[] { processName }, null, null, null);
            } else {
                cursor = database.query("onetap_prostats", columns, "pkgname=?", new String[] { processName }, null, null, null);
            }
            while (cursor.moveToNext()) {
                try {
                    usageTime = cursor.getLong(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            usageTime = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return usageTime * 1000;
    }

    /**
     * EventBus calls this on a background thread; it first sleeps in 20 ms steps until the index
     * is loaded.
     */
    public void onEventAsync(ScanAppsEvent event) {
        while (!ready)
            SystemClock.sleep(20);
        // A fresh scan runs when none has completed yet, when 1,800,000 ms (30 minutes) have
        // passed, or when no results are cached; otherwise the cached items are re-posted.
        if (lastScanTime == 0 || System.currentTimeMillis() - lastScanTime >= 1800000 || appInfos == null || appInfos.size() <= 0) {
            scanning = true;
            appInfos.clear();
            // The scan walks a copy of the index, so packages added or removed meanwhile do not
            // disturb the iteration.
            scanPackages(new ArrayList<>(packageInfos.values()));
            // wait until every size query has reported back, or give up after totalCount * 10 polls
            int count = 0;
            while (scanning) {
                SystemClock.sleep(50);
                // With totalCount 40 the limit is 400 polls of 50 ms, about 20 seconds; with
                // totalCount 0 the first poll ends the scan. If StopScanEvent clears scanning
                // meanwhile, the loop exits without posting ScanFinishedEvent or setting
                // lastScanTime.
                if ((count >= totalCount * 10) || (totalCount != 0 && processedCount == totalCount)) {
                    lastScanTime = System.currentTimeMillis();
                    scanning = false;
                    EventBus.getDefault().post(new ScanFinishedEvent());
                    break;
                }
                count++;
            }
            return;
        }
        // Cached items are re-posted with their selection cleared, and the scan is reported
        // finished straight away.
        for(AppItem item : appInfos.values()) {
            item.selected = false;
            EventBus.getDefault().post(new AppDataHolder(item));
        }

        EventBus.getDefault().post(new ScanFinishedEvent());
    }

    /**
     * Clearing the flag makes scanPackages return at its next package and ends the polling loop
     * without a finish event.
     */
    public void onEventAsync(StopScanEvent event) {
        scanning = false;
    }

    public void onEventMainThread(ShowDialogEvent event) {
        DismissDialog dismissDialog = new DismissDialog(service.getApplicationContext());
        // The dialog is built on the application context, which has no activity window, so it is
        // shown as a system alert window; that window type needs the overlay permission.
        dismissDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dismissDialog.show();
    }

    public void onEventMainThread(ShowFloatWindowEvent event) {
        // The window is kept in a field so HideWindowsEvent can hide it; a second event replaces
        // the reference without hiding the earlier window.
        floatWindow = FloatWindow.makeWindow(service.getApplicationContext(), "aaa", 10000);
        floatWindow.show();
    }

    public void onEventMainThread(ShowToastEvent event) {
        timedWindow = BottomToast.makeToast(service.getApplicationContext(), "123", 10000);
        timedWindow.show();
    }

    /**
     * Hides whichever of the two windows has been created; one never shown is skipped.
     */
    public void onEventMainThread(HideWindowsEvent event) {
        if(floatWindow != null) {
            floatWindow.hide();
        }
        if(timedWindow != null) {
            timedWindow.hide();
        }
    }
}
