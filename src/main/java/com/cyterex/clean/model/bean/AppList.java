/*
 * Pairs an app list with a total size supplied by the caller; the list is kept by reference and
 * the total is never recomputed from its items.
 */
package com.cyterex.clean.model.bean;

import java.util.List;

public final class AppList {
    private List<AppItem> apps;
    private long totalSize = 0;

    public AppList(List<AppItem> list, long j) {
        this.apps = list;
        this.totalSize = j;
    }

    public final List<AppItem> getApps() {
        return this.apps;
    }

    public final long getTotalSize() {
        return this.totalSize;
    }
}
