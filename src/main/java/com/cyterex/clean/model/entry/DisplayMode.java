/*
 * Group or Single layout choice with codes 1 and 2; JunkInfo starts as Group.
 */
package com.cyterex.clean.model.entry;

public enum DisplayMode {
    Group(1),
    Single(2);
    private int value;

    DisplayMode(int value) {
        this.value = value;
    }
}
