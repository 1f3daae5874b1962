/*
 * Serializable name with an on/off flag; the name is fixed at construction with no setter, while
 * setEnabled can change the flag later.
 */
package com.cyterex.clean.model.bean;

import java.io.Serializable;

public final class ToggleItem implements Serializable {
    private boolean enabled;
    private String name;

    public ToggleItem(String str, boolean z) {
        this.name = str;
        this.enabled = z;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean z) {
        this.enabled = z;
    }
}
