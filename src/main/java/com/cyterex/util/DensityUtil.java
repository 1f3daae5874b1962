package com.cyterex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Unit conversion, date formatting, and the labels and icons of installed packages and
 * APK files.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(dp, context.getResources());
    }

    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A time in the given pattern, e.g. "HH:mm". */
    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** A time in the given pattern and the app's language, e.g. "EEE" gives "Mon". */
    public static String formatTime(long time, String pattern, Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale).format(new Date(time));
    }

    /** A date as shown to the user, e.g. "2024-03-14". */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /** Today as "yyyyMMdd", the name of the day's recycle-bin folder. */
    public static String getDateString() {
        return DateUtils.formatDate(System.currentTimeMillis());
    }

    /** The date of a "yyyyMMdd" name, null when the name is no such date. */
    public static Date parseDate(String name) {
        if (name == null || name.length() != 8) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(name);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    public static int getDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long time) {
        return isSameDay(time, Calendar.getInstance());
    }

    public static boolean isYesterday(long time) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(time, yesterday);
    }

    private static boolean isSameDay(long time, Calendar day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /** A duration in milliseconds as {hours, minutes}. */
    public static long[] splitDuration(long millis) {
        long minutes = millis / 60000L;
        return new long[] { minutes / 60, minutes % 60 };
    }

    /** The label of an installed package, the package name when it has none. */
    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return packageName;
        }
    }

    /** The icon of an installed package, the default icon when it is not installed. */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (Exception e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /** The versionCode of an installed package, 0 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static ApplicationInfo getApkInfo(PackageManager pm, String apkPath) {
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // Resources of an archive are read from its path.
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info.applicationInfo;
    }

    /** The label inside an APK file, the file name when it cannot be read. */
    public static String getApkLabel(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = getApkInfo(pm, apkPath);
            if (info != null) {
                return info.loadLabel(pm).toString();
            }
        } catch (Exception e) {
        }
        return new File(apkPath).getName();
    }

    /** The icon inside an APK file, the default icon when it cannot be read. */
    public static Drawable loadIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = getApkInfo(pm, apkPath);
            if (info != null) {
                return info.loadIcon(pm);
            }
        } catch (Exception e) {
        }
        return pm.getDefaultActivityIcon();
    }

    /** An intent that opens a file with an app for its type. */
    public static Intent getOpenFileIntent(String path) {
        File file = new File(path);
        String name = file.getName();
        String type = null;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        return intent;
    }

    /** The key a label is sorted and shown by: trimmed, "" for none. */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }
}
