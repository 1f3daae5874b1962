/*
 * Holds a private long value with a getter and setter, starting at zero.
 */
package com.cyterex.clean.model.event;

public final class LongState {

    public final long getValue() {
        return value;
    }


    public final void setValue(long value) {
        this.value = value;
    }

    private long value;
}
