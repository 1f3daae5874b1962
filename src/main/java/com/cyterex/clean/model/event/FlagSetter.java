/*
 * Holds a private boolean that stays false until setFlag assigns it.
 */
package com.cyterex.clean.model.event;

public final class FlagSetter {

    private boolean flag = false;

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }

}
