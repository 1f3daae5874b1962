/*
 * Reports device memory, the memory one process uses, the app in front, the current language and
 * data traffic, through ActivityManager, UsageStatsManager, TrafficStats and /proc/meminfo. Total
 * memory prefers ActivityManager's figure and falls back to MemTotal, which init parses and caches
 * in a static field. Read failures give 0 or "" instead of throwing.
 */
package com.cyterex.util;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;

import com.cyterex.clean.ApplicationEx;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import java.util.Locale;

/**
 * Memory, traffic and foreground-app figures. Sizes are in bytes.
 */
public class MemoryUtil {

    /**
     * MemTotal in bytes. 0 means it has not been read or could not be read, so getTotalMemory
     * calls init again on each call until a value is found.
     */
    private static long totalMemory = 0L;

    /** Reads the total memory from /proc/meminfo once. */
    public static void init() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 1024);
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // "MemTotal:  3882464 kB"
                    String[] parts = line.split("\\s+");
                    // The line splits on runs of whitespace, so "MemTotal:  3882464 kB" gives
                    // ["MemTotal:", "3882464", "kB"]. parts[1] is in kB: 3882464 * 1024 =
                    // 3975643136 bytes.
                    totalMemory = Long.parseLong(parts[1]) * 1024L;
                    // Only the first MemTotal line is used.
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the file even when parsing throws. Errors from close are
            // ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The device's total memory, from ActivityManager like getAvailableMemory; MemTotal of
     * /proc/meminfo when that gives none, 0 when neither can be read.
     */
    public static long getTotalMemory() {
        ApplicationEx app = ApplicationEx.getInstance();
        if (app != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            // A zero reading falls through to the /proc/meminfo value.
            if (info.totalMem > 0L) {
                return info.totalMem;
            }
        }
        // The file is only parsed while the cache is still empty.
        if (totalMemory == 0L) {
            init();
        }
        return totalMemory;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /** The memory (PSS) a process uses. */
    public static long getProcessMemory(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            android.os.Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[] { pid });
            // getTotalPss is in kB, so it is scaled to bytes to match the other sizes here.
            return infos[0].getTotalPss() * 1024L;
        } catch (Exception e) {
            return 0L;
        }
    }

    /** The package of the app in front, "" when it cannot be found. */
    public static String getForegroundPackage(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
                long now = System.currentTimeMillis();
                // Only the last minute is queried. When this gives no entries, the code falls
                // through to getRunningTasks.
                List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60 * 1000L, now);
                UsageStats recent = null;
                if (stats != null) {
                    for (UsageStats s : stats) {
                        // Keeps the entry used most recently. On equal times, the earlier entry in
                        // the list stays.
                        if (recent == null || s.getLastTimeUsed() > recent.getLastTimeUsed()) {
                            recent = s;
                        }
                    }
                }
                if (recent != null) {
                    return recent.getPackageName();
                }
            }
            // Reached below API 21, or when usage stats give nothing. Any exception, for example
            // get(0) on an empty task list, ends in the catch and returns "".
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return am.getRunningTasks(1).get(0).topActivity.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    /** The language of the app's current locale, e.g. "en". */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
    }

    public static Long getTotalRxBytes() {
        long bytes = TrafficStats.getTotalRxBytes();
        // UNSUPPORTED becomes 0, so getTotalTraffic never adds a negative counter.
        return bytes == TrafficStats.UNSUPPORTED ? 0L : bytes;
    }

    public static Long getTotalTxBytes() {
        long bytes = TrafficStats.getTotalTxBytes();
        return bytes == TrafficStats.UNSUPPORTED ? 0L : bytes;
    }

    /** Bytes received and sent since boot. */
    public static Long getTotalTraffic() {
        return getTotalRxBytes() + getTotalTxBytes();
    }
}
