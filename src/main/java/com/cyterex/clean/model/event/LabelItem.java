/*
 * Pairs a label set by the constructor with a public count starting at zero.
 */
package com.cyterex.clean.model.event;

public final class LabelItem {

    public final String getLabel() {
        return label;
    }

    private String label = "";

    public int count = 0;

    public LabelItem(String name) {
        this.label = name;
    }

}
