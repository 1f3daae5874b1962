package com.cyterex.clean.model.event;

/**
 * Progress of the system-cache scan: the index of the app just measured, the number of apps and
 * that app's label.
 */
public final class ScanProgress {
    private final int index;
    private final int total;
    private final String name;

    public ScanProgress(int index, int total, String name) {
        this.index = index;
        this.total = total;
        this.name = name;
    }

    public int getIndex() {
        return this.index;
    }

    public int getTotal() {
        return this.total;
    }

    public String getName() {
        return this.name;
    }
}
