package com.cyterex.rating;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyterex.clean.ApplicationEx;

/**
 * The rate-us counters kept in the app's settings: launch (clean) count, whether rating is still
 * allowed, and the install, decline and remind dates.
 */
public class RatePrefs {

    private static final String KEY_LAUNCH_TIMES = "rate_launch_times";
    private static final String KEY_ALLOWED = "rate_allowed";
    private static final String KEY_INSTALL_DATE = "rate_install_date";
    private static final String KEY_DECLINE_DATE = "rate_decline_date";
    private static final String KEY_REMIND_DATE = "rate_remind_date";

    public static int getLaunchTimes(Context context) {
        return ApplicationEx.getPrefs(context).getInt(KEY_LAUNCH_TIMES, 0);
    }

    public static void setLaunchTimes(Context context, int times) {
        ApplicationEx.getPrefs(context).edit().putInt(KEY_LAUNCH_TIMES, times).apply();
    }

    /** False once the user has gone to rate the app. */
    public static boolean isRatingAllowed(Context context) {
        return ApplicationEx.getPrefs(context).getBoolean(KEY_ALLOWED, true);
    }

    public static void setRatingAllowed(Context context, boolean allowed) {
        ApplicationEx.getPrefs(context).edit().putBoolean(KEY_ALLOWED, allowed).apply();
    }

    /** The time the rating interval counts from; stored as now on the first read. */
    public static long getInstallDate(Context context) {
        SharedPreferences prefs = ApplicationEx.getPrefs(context);
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            resetInstallDate(context);
        }
        return prefs.getLong(KEY_INSTALL_DATE, 0L);
    }

    public static void resetInstallDate(Context context) {
        ApplicationEx.getPrefs(context).edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis()).commit();
    }

    public static void saveDeclineDate(Context context) {
        ApplicationEx.getPrefs(context).edit().putLong(KEY_DECLINE_DATE, System.currentTimeMillis()).apply();
    }

    public static void resetRemindDate(Context context) {
        ApplicationEx.getPrefs(context).edit().putLong(KEY_REMIND_DATE, System.currentTimeMillis()).apply();
    }

    /** The number of rarely used apps, read back by ResourceMonitor. */
    public static void saveRarelyUsedCount(Context context, int count) {
        ApplicationEx.getPrefs(context).edit().putInt("app_rarelyused_count", count).apply();
    }
}
