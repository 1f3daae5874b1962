/*
 * Running byte total with an int tag that prefixes its log lines; add, subtract and reset each log
 * through Log.i with an empty tag string. subtractSize logs before changing the total, e.g. at
 * 500, subtractSize(200) logs Result: 500 and leaves 300.
 */
package com.cyterex.clean.model.entry;

import android.util.Log;

public class SizeTracker {
    public int tag;
    private long totalSize;

    public long getTotalSize() {
        return this.totalSize;
    }

    public void addSize(long size) {
        this.totalSize += size;
        Log.i("", this.tag + " addSize: " + size + " Result: " + this.totalSize);
    }

    public void resetSize() {
        Log.i("", this.tag + " resetSize");
        this.totalSize = 0L;
    }

    public void subtractSize(long size) {
        Log.i("", this.tag + " decSize: " + size + " Result: " + this.totalSize);
        this.totalSize -= size;
    }
}
