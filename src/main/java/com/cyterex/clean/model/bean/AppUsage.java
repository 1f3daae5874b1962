/*
 * Per-app usage record: package, app and process names, usage, CPU and start times, memory size,
 * uid, priority, version, install and update times, and foreground, running and system flags.
 * Setters fill every field, while getters expose only some of them. compareTo orders records by
 * usageTime with the largest first, so sorting a list puts the most-used apps at the front.
 */
package com.cyterex.clean.model.bean;

public final class AppUsage implements Comparable<Object> {
    private String appName;
    private long cpuTime;
    private boolean foreground;
    /**
     * running starts false; it has a setter but no getter.
     */
    private boolean running = false;
    private long memorySize;
    private String packageName;
    private String processName;
    private long startTime;
    private long uid;

    private long usageTime;
    private int priority;
    private String versionName;
    private long installTime;
    private boolean systemApp;
    private long updateTime;

    public final long getUsageTime() {
        return this.usageTime;
    }

    public final void setUsageTime(long j) {
        this.usageTime = j;
    }

    public final void setProcessName(String str) {
        this.processName = str;
    }

    public final void setUid(long j) {
        this.uid = j;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final void setAppName(String str) {
        this.appName = str;
    }

    public final boolean isForeground() {
        return this.foreground;
    }

    public final void setForeground(boolean z) {
        this.foreground = z;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final void setStartTime(long j) {
        this.startTime = j;
    }

    public final long getCpuTime() {
        return this.cpuTime;
    }

    public final void setCpuTime(long j) {
        this.cpuTime = j;
    }

    public final void setVersionName(String str) {
        this.versionName = str;
    }

    public final void setInstallTime(long j) {
        this.installTime = j;
    }

    public final void setSystemApp(boolean z) {
        this.systemApp = z;
    }

    public final void setUpdateTime(long j) {
        this.updateTime = j;
    }

    public final void setPriority(int i) {
        this.priority = i;
    }

    public final long getMemorySize() {
        return this.memorySize;
    }

    public final void setMemorySize(long j) {
        this.memorySize = j;
    }

    public final void setRunning(boolean z) {
        this.running = z;
    }

    @Override
    public final int compareTo(Object o) {
        // The cast throws ClassCastException for any other type, and a null argument throws
        // NullPointerException. Example: this.usageTime 10 against other 50 gives Long.compare(50,
        // 10) = 1, so this record sorts after the other; equal times give 0. Long.compare avoids
        // the overflow that a subtraction of two longs could hit.
        AppUsage other = (AppUsage) o;
        // Descending by usage time
        return Long.compare(other.usageTime, this.usageTime);
    }
}
