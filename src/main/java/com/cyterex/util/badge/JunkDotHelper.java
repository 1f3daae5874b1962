package com.cyterex.util.badge;

import android.content.Context;
import android.content.Intent;

import com.cyterex.clean.ApplicationEx;

/**
 * The junk dot: a count badge on the launcher icon, sent with the widely used launcher badge
 * broadcast (launchers without badge support ignore it).
 */
public class JunkDotHelper {

    public static void showDot(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", "com.cyterex.clean.activity.SplashActivity");
        context.sendBroadcast(intent);
    }

    /** Shows the dot while pref isShowJunkCleanDot is set, and clears it otherwise. */
    public static void update(Context context) {
        showDot(context, ApplicationEx.getPrefs(context).getBoolean("isShowJunkCleanDot", false) ? 1 : 0);
    }
}
