package com.cyterex.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cyterex.clean.ApplicationEx;

/**
 * What an APK file holds: its package name and version.
 */
public class ApkUtils {

    /** The package name inside an APK file, "" when the file cannot be read. */
    public static String getPackageName(String apkPath) {
        try {
            PackageInfo info = ApplicationEx.getInstance().getPackageManager().getPackageArchiveInfo(apkPath, 0);
            if (info != null && info.packageName != null) {
                return info.packageName;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /** The version name inside an APK file, "" when the file cannot be read. */
    public static String getApkInfo(Context context, String apkPath) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            if (info != null && info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
        }
        return "";
    }
}
