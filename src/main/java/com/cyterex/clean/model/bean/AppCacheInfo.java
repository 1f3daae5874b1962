/*
 * Mutable holder for one installed package's display name, icon, sort position and its code, data,
 * cache and external storage sizes, kept in separate long fields. Every field has a plain setter
 * and all have getters except packageName, which can only be set here. Sizes start at 0 and are
 * never summed or checked by this class, so any total must be computed by the code that reads
 * them.
 */
package com.cyterex.clean.model.bean;

import android.graphics.drawable.Drawable;

public final class AppCacheInfo {
    /**
     * Stays 0 until setSortOrder is called; this class does no ordering itself.
     */
    private int sortOrder;
    private String packageName;
    private String name;
    private Drawable icon;
    private long externalSize;
    private long codeSize;
    private long dataSize;
    private long cacheSize;

    public final void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final int getSortOrder() {
        return this.sortOrder;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final long getCacheSize() {
        return this.cacheSize;
    }

    public final void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public final long getDataSize() {
        return this.dataSize;
    }

    public final void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public final long getCodeSize() {
        return this.codeSize;
    }

    public final void setCodeSize(long codeSize) {
        this.codeSize = codeSize;
    }

    public final void setExternalSize(long externalSize) {
        this.externalSize = externalSize;
    }

    public final long getExternalSize() {
        return this.externalSize;
    }
}
