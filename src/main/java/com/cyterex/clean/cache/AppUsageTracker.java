/*
 * Estimates per-app foreground time by sampling the foreground package on each trackForeground
 * call and counting one minute for each sample that repeats the previous one. When the foreground
 * package changes, the minutes counted for the previous package are added to its stored total in a
 * SQLite stats table and written back through saveUsageTime, which skips the system packages
 * collected at construction. On SDK 21 and up, trackForeground also keeps a preference flag in
 * step with the usage-access permission, and empties the newer stats table when a granted
 * permission is withdrawn. getInstance hands out one shared tracker, and reset drops it.
 */
package com.cyterex.clean.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.locker.list.DeviceUtils;
import com.cyterex.util.IconLoader;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.StatsDbHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppUsageTracker {

    /**
     * Shared tracker, built by the first getInstance call; the service passed to later calls is
     * ignored until reset clears this field.
     */
    private static AppUsageTracker instance = null;
    /**
     * Filled once by loadSystemPackages in the constructor, so packages installed later are not in
     * the set.
     */
    private Set<String> systemPackages;
    private IconLoader usageDetector;
    private MainService service;
    /**
     * Minutes counted for currentPackage since it came to the front, at 60 000 ms per repeated
     * sample; set back to 0 on every switch.
     */
    private long accumulatedMillis = 0;
    /**
     * Package whose time is being counted; empty until the first non-empty sample, so that first
     * sample starts counting without writing anything.
     */
    private String currentPackage = "";
    private String foregroundPackage = "";

    private AppUsageTracker(MainService service) {
        this.service = service;

        // Runs before any tracking so saveUsageTime always finds a set; loadSystemPackages assigns
        // an empty set before anything that can fail.
        loadSystemPackages();

        StatsDbHelper.getInstance(this.service).getReadableDatabase();

        usageDetector = new IconLoader(this.service);
    }

    /**
     * Returns the stored seconds as milliseconds, for example 90 gives 90 000. It returns 0 when
     * there is no row and -1 when the query fails. If several rows match, the last one read wins.
     */
    private long queryUsageTime(String packageName) {
        Cursor cursor = null;
        long usage_time = 0;
        try {
            SQLiteDatabase db = StatsDbHelper.getInstance(
                    this.service).getReadableDatabase();
            String selection = "pkgname=?";
            String[] selectionArgs = { packageName };

            String[] projection = new String[] { "pkgname", "usagetime" };

            // saveUsageTime makes the same SDK 21 split, so each device reads and writes the same
            // table.
            if (android.os.Build.VERSION.SDK_INT >= 21)
            {
                cursor = db.query("onetap_prostats_high_version",
                        projection, selection, selectionArgs, null, null, null);
            }
            else
            {
                cursor = db.query("onetap_prostats",
                        projection, selection, selectionArgs, null, null, null);
            }

            while (cursor.moveToNext()) {
                try{
                    usage_time = cursor.getLong(1);
                }catch (Exception e){
                }
            }
        } catch (Exception e) {
            // -1 tells trackForeground not to write, since the stored total is unknown.
            return -1;
        }finally {
            if (null != cursor){
                try {
                    cursor.close();
                }catch (Exception e){

                }
            }
        }

        return usage_time*1000;
    }

    public static AppUsageTracker getInstance(MainService service) {
        if (instance == null) {
            instance = new AppUsageTracker(service);
        }

        return instance;
    }

    private void loadSystemPackages() {
        this.systemPackages = new HashSet<String>();

        try {
            PackageManager pm = this.service.getPackageManager();
            if (pm == null) {
                // Without a PackageManager the set stays empty, so no package is excluded from
                // saving.
                return;
            }

            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packages) {
                int flags = packageInfo.applicationInfo.flags;
                // FLAG_SYSTEM is the single low bit, so the masked value is either 0 or positive
                // and the > 0 test matches only packages with the flag set.
                if ((flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    systemPackages.add(packageInfo.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call either extends the current package by one minute or closes its session and starts
     * counting the new foreground package.
     */
    public void trackForeground() {

        try {
            // Sampled before the permission check, so it is already updated even when the
            // withdrawn-permission branch returns early.
            foregroundPackage = MemoryUtil.getForegroundPackage(this.service);
            if (Build.VERSION.SDK_INT >= 21) {
                if (DeviceUtils.isUsageAccessDenied(this.service)){
                    // 当前没有使用情况访问权限
                    boolean isFirstUsageUnauthorized = ApplicationEx.getPrefs().getBoolean("have_usage_permission_first", true);
                    // A false flag means access was granted before, so this runs once per
                    // withdrawal: the flag goes back to true, the SDK 21 table is emptied and the
                    // call returns without counting.
                    if (!isFirstUsageUnauthorized){
                        // 之前授权过，现在权限被收回，清空表单
                        ApplicationEx.getPrefs().edit().putBoolean("have_usage_permission_first", true).apply();
                        if (Build.VERSION.SDK_INT >= 21)
                        {
                            SQLiteDatabase sqLiteDatabase = StatsDbHelper.getInstance(service).getWritableDatabase();
                            try
                            {
                                sqLiteDatabase.delete("onetap_prostats_high_version", null, null);
                            }
                            catch (Exception e)
                            {
                            }
                            finally
                            {
                                if (null != sqLiteDatabase)
                                    sqLiteDatabase.close();
                            }
                        }
                        return;
                    }
                }else{
                    // 仅仅判断第一次
                    boolean isFirstUsageUnauthorized = ApplicationEx.getPrefs().getBoolean("have_usage_permission_first", true);
                    if (isFirstUsageUnauthorized){
                        // 当前允许权限，记录时间
                        if (!DeviceUtils.isUsageAccessDenied(this.service)){
                            ApplicationEx.getPrefs().edit().putBoolean("have_usage_permission_first", false).apply();
                            ApplicationEx.getPrefs().edit().putLong("usage_permission_first_settime", System.currentTimeMillis()).apply();
                        }

                    }
                }

            }



        } catch (Exception e) {
        }

        // A null or empty sample leaves the counters untouched.
        if (TextUtils.isEmpty(foregroundPackage)) {
            return;
        }

        if (foregroundPackage.equals(currentPackage)) {
            accumulatedMillis += 1 * 60 * 1000;
        } else {
            if (!currentPackage.equals("")) {
                // On a switch, when the stored total can be read, the previous package's stored total,
                // this session and a final minute are written back. For example, 600 s stored plus
                // 3 ticks gives 600 000 + 180 000 + 60 000 = 840 000 ms.
                long storedMillis = queryUsageTime(currentPackage);
                // On a failed read (-1) nothing is written, and the counted minutes are discarded
                // by the reset below.
                if (storedMillis >= 0) {
                    accumulatedMillis += storedMillis + (1 * 60 * 1000);

                    saveUsageTime(currentPackage, accumulatedMillis);
                }
            }

            accumulatedMillis = 0;
            currentPackage = foregroundPackage;
        }

    }

    /**
     * Stores the total as whole seconds, e.g. 840 000 ms becomes 840, with the current time as
     * lastlaunchtime; packages in systemPackages are skipped, and database errors only print a
     * stack trace.
     */
    protected void saveUsageTime(String packageName, long usageTime) {
        try {
            if(systemPackages.contains(packageName))
                return;
            SQLiteDatabase db = StatsDbHelper.getInstance(this.service).getWritableDatabase();

            if (android.os.Build.VERSION.SDK_INT >= 21) {
                db.execSQL("insert or replace into onetap_prostats_high_version (id, pkgname, usagetime, lastlaunchtime) values (" +
                        "null, ?, ?, ?);",
                        new Object[] { packageName, usageTime / 1000, System.currentTimeMillis() });
            } else {

                db.execSQL("insert or replace into onetap_prostats (id, pkgname, usagetime, lastlaunchtime) values (" +
                        "null, ?, ?, ?);",
                        new Object[] { packageName, usageTime / 1000, System.currentTimeMillis() });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the shared reference; the next getInstance builds a fresh tracker that reloads
     * system packages and starts with no counted minutes.
     */
    public void reset() {
        instance = null;
    }
}
