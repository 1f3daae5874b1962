/*
 * Holds a package-private String text with a getter and setter, null until set.
 */
package com.cyterex.clean.model.event;

public final class TextHolder {
    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    String text = null;
}
