/*
 * Wraps a String array; getValues returns the stored reference, not a copy.
 */
package com.cyterex.clean.model.event;

public final class ArrayHolder {

    String[] values;

    public final String[] getValues() {
        return this.values;
    }

    public ArrayHolder(String[] values) {
        this.values = values;
    }
}
