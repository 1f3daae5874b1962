/*
 * Shows toasts from any thread by posting them to the main looper, and cleans memory by killing
 * the background processes of packages that are not system apps. cleanMemory reads the available
 * memory before and after the kills. It reports the count and the gain to a ProgressListener
 * through onStep, then the raw readings through onRange.
 */
package com.cyterex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Toasts from any thread, and the one-tap memory clean.
 */
public class ToastUtil {

    public static ToastUtil getInstance() {
        return SharedInstances.store;
    }

    /** Shows a short toast on the main thread. */
    public static void show(final Context context, final CharSequence text) {
        // The toast is posted to the main looper, so callers on worker threads can use show too.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Kills the running background apps that are not system apps, then reports the number killed
     * and the bytes freed through onStep, and the available memory before and after through
     * onRange.
     */
    public void cleanMemory(Context context, ProgressListener listener) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        long before = MemoryUtil.getAvailableMemory(context);
        // A package listed by several processes is killed and counted only once.
        Set<String> killed = new HashSet<String>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    // The app never kills its own package.
                    if (pkg.equals(context.getPackageName()) || killed.contains(pkg)) {
                        continue;
                    }
                    try {
                        // An unknown package makes getApplicationInfo throw. The catch below skips
                        // that package, and the loop goes on.
                        ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }
                        am.killBackgroundProcesses(pkg);
                        killed.add(pkg);
                    } catch (Exception e) {
                    }
                }
            }
        }
        long after = MemoryUtil.getAvailableMemory(context);
        if (listener != null) {
            // The gain is clamped at 0. For example, 900 MB before and 850 MB after reports 0
            // freed, not a negative number.
            listener.onStep(killed.size(), Math.max(0L, after - before));
            listener.onRange(before, after);
        }
    }
}
