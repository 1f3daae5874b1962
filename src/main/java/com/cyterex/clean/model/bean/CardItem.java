/*
 * Holds a card's title and subtitle; both start as empty strings, so the getters return "" rather
 * than null until set.
 */
package com.cyterex.clean.model.bean;

public class CardItem {
    private boolean expanded = false;

    private int level = 0;

    private String subtitle = "";

    private String title = "";

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setSubtitle(String str) {
        this.subtitle = str;
    }

}
