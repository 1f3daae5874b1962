/*
 * Carries one integer count, set in the constructor and read back unchanged.
 */
package com.cyterex.clean.model.event;

public class CountHolder2 {
    int count;

    public CountHolder2(int i) {
        this.count = i;
    }

    public int getCount() {
        return this.count;
    }
}
