/*
 * Holds a mutable int count, starting at zero, behind a getter and setter.
 */
package com.cyterex.clean.model.event;

public final class CountHolder {

    int count = 0;

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
