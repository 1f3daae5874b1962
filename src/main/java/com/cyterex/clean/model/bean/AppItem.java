/*
 * Mutable record for one app or cleanable entry: size parts, usage text, install and run times,
 * selection flags, display text and junk counters. Most fields can be reached directly and also
 * through final getters and setters, which only read or assign, with no checks and no derived
 * values. clone and copy both return a shallow field-by-field copy made by Object.clone.
 */
package com.cyterex.clean.model.bean;

import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Map;

public class AppItem implements Cloneable {
    /**
     * Size fields start at zero and are set only by callers; no method here converts units or
     * checks for negative values.
     */
    long apkSize = 0;
    /**
     * checked and selected are two independent flags with their own accessors; changing one never
     * updates the other.
     */
    public boolean checked = false;
    private int category;
    long codeSize = 0;
    /**
     * cpuTime, diskUsage and memoryUsage are stored as preformatted strings that start at "0", not
     * as numbers, so sorting or summing them needs parsing first.
     */
    String cpuTime = "0";

    long dataSize = 0;
    String diskUsage = "0";
    boolean installed = false;
    long installTime;
    String label;

    long lastRun = 0;
    String memoryUsage = "0";
    public String name;
    boolean removable = false;
    boolean running = false;
    boolean scanned = false;
    public boolean selected = false;
    private int status;
    /**
     * Set on its own, apart from apkSize, codeSize, dataSize and cacheSize; nothing in the class
     * adds those parts into it.
     */
    long totalSize = 0;
    private long updateTime;

    public long cacheSize;
    public boolean cleanable = false;
    /**
     * Null until assigned; a copy shares the same list and map instances with the original.
     */
    public List<String> tags;
    public String title = "";
    public String version;


    public Map<String, List<String>> attributes = null;
    public AppType appType;
    public boolean important = false;
    public boolean visible = false;
    public Drawable icon;
    public int rank = 0;
    public String hint = "";
    public int level = 0;


    public String path;
    public String summary;
    public String message = "";
    /**
     * Readable through getScore but assigned only by writing the public field; it defaults to 0.
     */
    public int score;

    long timestamp;

    /**
     * Counters for files, folders and junk categories, all starting at zero and filled in by
     * callers.
     */
    public long fileCount = 0;
    public long folderCount = 0;
    public long sysCacheSize = 0;


    public long apkCount = 0;
    public long emptyFolders = 0;
    public long bigFiles = 0;
    public long residualSize = 0;
    public long thumbnailSize = 0;
    public long logSize = 0;

    public final long getCacheSize() {
        return this.cacheSize;
    }

    public final void setCacheSize(long j) {
        this.cacheSize = j;
    }

    public final long getDataSize() {
        return this.dataSize;
    }

    public final void setDataSize(long j) {
        this.dataSize = j;
    }

    public final long getCodeSize() {
        return this.codeSize;
    }

    public final void setCodeSize(long j) {
        this.codeSize = j;
    }

    public final long getApkSize() {
        return this.apkSize;
    }

    public final void setApkSize(long j) {
        this.apkSize = j;
    }

    public final String getCpuTime() {
        return this.cpuTime;
    }

    public final void setCpuTime(String str) {
        this.cpuTime = str;
    }

    public final void setMemoryUsage(String str) {
        this.memoryUsage = str;
    }

    public final void setDiskUsage(String str) {
        this.diskUsage = str;
    }

    public final long getLastRun() {
        return this.lastRun;
    }

    public final void setLastRun(long j) {
        this.lastRun = j;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public final int getCategory() {
        return this.category;
    }

    public final void setCategory(int i) {
        this.category = i;
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void setRunning(boolean z) {
        this.running = z;
    }

    public final boolean isInstalled() {
        return this.installed;
    }

    public final void setInstalled(boolean z) {
        this.installed = z;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int i) {
        this.status = i;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final void setUpdateTime(long j) {
        this.updateTime = j;
    }

    public final AppType getAppType() {
        return this.appType;
    }

    public final void setAppType(AppType appType) {
        this.appType = appType;
    }

    public final long getTotalSize() {
        return this.totalSize;
    }

    public final void setTotalSize(long j) {
        this.totalSize = j;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String str) {
        this.path = str;
    }


    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final long getInstallTime() {
        return this.installTime;
    }

    public final void setInstallTime(long j) {
        this.installTime = j;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final void setChecked(boolean z) {
        this.checked = z;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean z) {
        this.selected = z;
    }

    public final boolean isScanned() {
        return this.scanned;
    }

    public final void setScanned(boolean z) {
        this.scanned = z;
    }

    public final boolean isRemovable() {
        return this.removable;
    }

    public final void setRemovable(boolean z) {
        this.removable = z;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long j) {
        this.timestamp = j;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final void setSummary(String str) {
        this.summary = str;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(String str) {
        this.message = str;
    }

    public final int getScore() {
        return this.score;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setVersion(String str) {
        this.version = str;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }


    /**
     * Delegates to copy so both entry points produce the same shallow copy and the same cast.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Object.clone duplicates each field. Primitives are copied by value, and strings are shared
     * but immutable. The icon, tags and attributes fields still point to the same objects, so
     * changing that list or map through the copy also changes the original.
     */
    public final AppItem copy() {
        Object copied = null;
        try {
            copied = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The cast is needed because Object.clone returns Object; the copy has the same runtime
        // class as this object, so a subclass instance yields a subclass copy.
        return (AppItem) copied;
    }


}
