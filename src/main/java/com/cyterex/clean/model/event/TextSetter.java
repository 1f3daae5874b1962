/*
 * Holds a private String text, empty by default, that only setText changes.
 */
package com.cyterex.clean.model.event;

public final class TextSetter {

    private String text = "";

    public final void setText(String text) {
        this.text = text;
    }

}
