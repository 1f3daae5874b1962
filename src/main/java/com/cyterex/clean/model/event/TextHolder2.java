/*
 * Carries one string, set in the constructor and read through getText.
 */
package com.cyterex.clean.model.event;

public class TextHolder2 {
    private String text;

    public TextHolder2(String str) {
        this.text = str;
    }

    public String getText() {
        return this.text;
    }
}
