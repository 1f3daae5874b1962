/*
 * Holds a private boolean with a getter and setter, defaulting to false.
 */
package com.cyterex.clean.model.event;

public final class FlagState {
    public final boolean getFlag() {
        return flag;
    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }

    private boolean flag;
}
