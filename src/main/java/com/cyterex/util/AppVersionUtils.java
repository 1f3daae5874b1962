package com.cyterex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * This app's own version code and distribution channel.
 */
public class AppVersionUtils {

    /** This app's versionCode, 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        return DensityUtil.getVersionCode(context, context.getPackageName());
    }

    /** The manifest meta-data "channel", or "official" when there is none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("channel") != null) {
                return String.valueOf(info.metaData.get("channel"));
            }
        } catch (Exception e) {
        }
        return "official";
    }
}
