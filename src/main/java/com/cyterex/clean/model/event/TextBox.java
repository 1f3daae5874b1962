/*
 * Wraps a String text from the constructor, which always overwrites the empty default.
 */
package com.cyterex.clean.model.event;

public final class TextBox {

    public final String getText() {
        return text;
    }

    private String text = "";

    public TextBox(String text) {
        this.text = text;
    }
}
