package com.cyterex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.cyterex.clean.ApplicationEx;

/**
 * Icons of installed apps for lists and notifications, and a few app-wide switches.
 */
public class AppIconLoader {

    private static Context context;

    /** Binds the loader to the application; called when a screen comes up. */
    public static void init(ApplicationEx app) {
        context = app;
    }

    /** True once a screen has bound the loader. */
    public static boolean isAvailable() {
        return context != null;
    }

    public static Drawable getIcon(Context context, String packageName) {
        return DensityUtil.getAppIcon(context, packageName);
    }

    /**
     * The icon of an installed package as a width x height bitmap, cached in AppIconLoader2; null
     * when the package is not installed. The fourth argument is not used.
     */
    public static Bitmap loadBitmap(String packageName, int width, int height, int unused) {
        AppIconLoader2 cache = AppIconLoader2.getInstance();
        Bitmap bitmap = cache.getCachedBitmap(packageName);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            Context ctx = context != null ? context : ApplicationEx.getInstance();
            bitmap = AppIconLoader2.drawableToBitmap(ctx.getPackageManager().getApplicationIcon(packageName), width, height);
            cache.cacheIcon(packageName, bitmap);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** Closes the notification panel after a button of the notification toolbar is used. */
    public static void handleStatusBarClick(ApplicationEx app) {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /** The default of the "boost while charging" setting. */
    public static boolean isBoostChargingDefault() {
        return true;
    }

    /** True when an earlier check found an app installed outside internal storage. */
    public static boolean isApp2SdSupported() {
        return ApplicationEx.getPrefs().getBoolean("support_app2sd", false);
    }
}
