/*
 * Read-only count and boxed timestamp; no setters exist here, so they start as 0 and null.
 */
package com.cyterex.clean.model.bean;

public final class CountRecord {
    private int count;
    private Long timestamp;

    public final int getCount() {
        return this.count;
    }

    public final Long getTimestamp() {
        return this.timestamp;
    }
}
