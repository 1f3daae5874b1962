/*
 * Holds a private String value with a getter and setter; it starts null.
 */
package com.cyterex.clean.model.event;

public final class StringHolder {
    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    private String value = null;
}
