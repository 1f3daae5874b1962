/*
 * Carries a public String text, starting empty, and a public int position.
 */
package com.cyterex.clean.model.event;

public final class TextRecord {
    public String text = "";
    public int position;
}
