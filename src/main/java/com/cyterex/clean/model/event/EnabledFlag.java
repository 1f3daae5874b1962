/*
 * Exposes a private boolean through isEnabled; it defaults to false.
 */
package com.cyterex.clean.model.event;

public final class EnabledFlag {

    public final boolean isEnabled() {
        return enabled;
    }

    private boolean enabled;
}
