/*
 * Public-field record of one app's names, version, path, size, update time, category, icon and
 * system flag; strings default to empty and the icon to null.
 */
package com.cyterex.clean.model.bean;

import android.graphics.drawable.Drawable;

public final class AppInfo {
    public int category = 0;

    public long lastUpdated = 0;

    public String appName = "";
    public String versionName = "";
    public String path = "";

    public long size = 0;

    public int versionCode = 0;
    public String packageName = "";


    public Drawable icon = null;



    public boolean systemApp = false;

}
