/*
 * Wraps a long size given to the constructor and read by getSize.
 */
package com.cyterex.clean.model.event;

public final class SizeHolder {

    public final long getSize() {
        return size;
    }

    private long size;

    public SizeHolder(long size) {
        this.size = size;
    }

}
