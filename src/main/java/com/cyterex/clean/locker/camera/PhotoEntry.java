package com.cyterex.clean.locker.camera;

import android.graphics.drawable.Drawable;

/**
 * One intruder photo in the report: when and in which app it was taken, and after how many
 * wrong entries.
 */
public class PhotoEntry {

    public final String date;
    public final String time;
    public final String app;
    public final String path;
    public final Drawable icon;
    public final boolean isNew;
    public final String wrongCount;

    public PhotoEntry(String date, String time, String app, String path, Drawable icon, boolean isNew,
                      String wrongCount) {
        this.date = date;
        this.time = time;
        this.app = app;
        this.path = path;
        this.icon = icon;
        this.isNew = isNew;
        this.wrongCount = wrongCount;
    }
}
