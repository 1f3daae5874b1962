/*
 * Titled list of ImageItem entries with an expanded flag.
 */
package com.cyterex.clean.model.bean;

import java.io.Serializable;
import java.util.List;

public final class ScanGroup implements Serializable {
    private List<ImageItem> items;

    private boolean expanded = false;

    private String title;

    public final List<ImageItem> getItems() {
        return this.items;
    }

    /**
     * Takes a raw List, so element types are not checked here; callers must pass ImageItem
     * elements, or reads through getItems fail with ClassCastException.
     */
    public final void setItems(List list) {
        this.items = list;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }
}
