/*
 * Records an int count and a long size through setters. Both start at zero, and the class has no
 * getters for them.
 */
package com.cyterex.clean.model.event;

public final class ProgressState {

    public final void setCount(int count) {
        this.count = count;
    }

    private int count = 0;


    public final void setSize(long sizeTotal) {
        this.size = sizeTotal;
    }

    private long size = 0;
}
