/*
 * Carries one public boolean, set by the constructor and writable afterwards.
 */
package com.cyterex.clean.model.event;

public final class FlagRecord {
    public boolean enabled;

    public FlagRecord(boolean enabled) {
        this.enabled = enabled;
    }
}
