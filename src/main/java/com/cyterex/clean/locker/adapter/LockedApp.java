package com.cyterex.clean.locker.adapter;

import android.graphics.drawable.Drawable;

/**
 * A row of the app-lock list: an installed app and whether it is locked.
 */
public class LockedApp {

    public final String packageName;
    public final String label;
    public final Drawable icon;
    public boolean locked;

    public LockedApp(String packageName, String label, Drawable icon, boolean locked) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.locked = locked;
    }

    /**
     * Only rows that stand for an app can be toggled.
     */
    public boolean isSelectable() {
        return packageName != null;
    }
}
