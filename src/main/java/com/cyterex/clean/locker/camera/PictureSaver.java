package com.cyterex.clean.locker.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.cyterex.util.DensityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores intruder photos as files/ImageCache/&lt;yyyy-MM-dd&gt;=&lt;HH-mm&gt;=&lt;package&gt;.jpeg
 * (the name ResentService parses) and remembers the last file name.
 */
public final class PictureSaver {

    public static final String FOLDER = "ImageCache";

    private static String lastFileName = "";

    private PictureSaver() {
    }

    public static String getLastFileName() {
        return lastFileName;
    }

    /**
     * Writes the JPEG data; returns the file, or null when it could not be written.
     */
    public static File save(Context context, byte[] jpeg, String packageName) {
        File dir = new File(context.getFilesDir(), FOLDER);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        Date now = new Date();
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + "="
                + new SimpleDateFormat("HH-mm", Locale.US).format(now) + "=" + packageName + ".jpeg";
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(jpeg);
            lastFileName = name;
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The app's label, or "" when it is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The app's icon, or the default app icon when it is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        return DensityUtil.getAppIcon(context, packageName);
    }
}
