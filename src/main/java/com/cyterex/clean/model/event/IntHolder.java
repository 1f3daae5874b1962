/*
 * Holds a private int value with a getter and setter, defaulting to zero.
 */
package com.cyterex.clean.model.event;

public final class IntHolder {

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    private int value;
}
