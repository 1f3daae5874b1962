/*
 * Keep or Clean choice (codes 1 and 2); JunkInfo.getLabel appends different text for each.
 */
package com.cyterex.clean.model.entry;

public enum CleanAction {
    Keep(1),
    Clean(2);

    private int value;

    CleanAction(int value) {
        this.value = value;
    }
}
