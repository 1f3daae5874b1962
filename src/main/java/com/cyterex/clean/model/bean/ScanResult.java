/*
 * Serializable public-field result of one scan entry: path, name, package, version, label,
 * summary, description, size, modification time, category, depth, level, rank and flags, plus an
 * icon and several lists. Strings start empty, while the icon and all the lists start null.
 */
package com.cyterex.clean.model.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.List;

public final class ScanResult implements Serializable {
    public boolean cleanable = false;

    public Drawable icon = null;

    public int category = 0;
    public long size = 0;
    public boolean selected = false;



    public boolean installed = false;
    public long lastModified = 0;

    public String packageName = "";

    public int depth = 0;

    public int level = 0;

    public int rank = 0;
    public String summary = "";
    public String version = "";
    public String label = "";


    /**
     * items is reached only through getItems and setItems; like the public lists, it stays null
     * until set, so callers must check it before iterating.
     */
    private List items = null;

    private List extras = null;

    public List subItems = null;

    public String description = "";

    public List files = null;

    public String path = "";
    public String name = "";
    public boolean hidden = false;

    public final List getItems() {
        return this.items;
    }

    public final void setItems(List list) {
        this.items = list;
    }


    /**
     * These setters only assign, and they sit alongside direct writes to the same public fields.
     */
    public final void setPath(String str) {
        this.path = str;
    }

    public final void setLastModified(long j) {
        this.lastModified = j;
    }

    public final void setInstalled(boolean z) {
        this.installed = z;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final void setVersion(String str) {
        this.version = str;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final void setSize(long j) {
        this.size = j;
    }

    public final void setCategory(int i) {
        this.category = i;
    }


}
