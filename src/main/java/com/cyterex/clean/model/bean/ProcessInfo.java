/*
 * Per-process record with pid, package and process names, CPU share, memory figures, uptime, and
 * foreground, system and killable flags; toString prints the package name and the CPU value.
 */
package com.cyterex.clean.model.bean;

public final class ProcessInfo {
    float cpu = 0.0f;
    boolean foreground = false;
    long memory = 0;

    /**
     * pid starts at -1 rather than 0 until setPid is called.
     */
    int pid = -1;
    String packageName = "";
    boolean killable = false;
    String processName = "";
    boolean system = false;
    /**
     * memoryUsage is separate from memory; each has its own setter, and neither is derived from
     * the other.
     */
    public long memoryUsage = 0;

    public long uptime = 0;

    public final int getPid() {
        return this.pid;
    }

    public final void setPid(int i) {
        this.pid = i;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final String getProcessName() {
        return this.processName;
    }

    public final void setProcessName(String str) {
        this.processName = str;
    }

    public final boolean isForeground() {
        return this.foreground;
    }

    public final void setForeground(boolean z) {
        this.foreground = z;
    }

    public final long getMemory() {
        return this.memory;
    }

    public final void setMemory(long j) {
        this.memory = j;
    }

    public final float getCpu() {
        return this.cpu;
    }

    public final void setCpu(float f) {
        this.cpu = f;
    }

    public final boolean isSystem() {
        return this.system;
    }

    public final void setSystem(boolean z) {
        this.system = z;
    }

    public final void setMemoryUsage(long j) {
        this.memoryUsage = j;
    }

    public final void setUptime(long j) {
        this.uptime = j;
    }

    @Override
    public final String toString() {
        // Example: package "com.example.app" with cpu 2.5f gives "packagename:com.example.app" and
        // "Cpu:2.5" on two lines.
        return "packagename:" + this.packageName + "\nCpu:" + this.cpu;
    }
}
