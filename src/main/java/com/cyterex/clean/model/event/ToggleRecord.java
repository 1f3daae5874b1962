/*
 * Carries a public boolean enabled; the no-argument constructor leaves it false.
 */
package com.cyterex.clean.model.event;

public final class ToggleRecord {

    public boolean enabled;


    public ToggleRecord() {
    }

    public ToggleRecord(boolean enabled) {
        this.enabled = enabled;
    }

}
