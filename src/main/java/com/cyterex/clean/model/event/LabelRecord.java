/*
 * Carries one public String label, set by the constructor and freely reassignable.
 */
package com.cyterex.clean.model.event;

public final class LabelRecord {
    public LabelRecord(String label) {
        this.label = label;
    }

    public String label;
}
