/*
 * Holds one mutable label string, null until setLabel is called.
 */
package com.cyterex.clean.model.entry;

public final class LabelHolder {
    private String label;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
