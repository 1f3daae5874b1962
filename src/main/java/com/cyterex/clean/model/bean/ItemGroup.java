/*
 * Titled group of ImageItem entries. The constructor creates an empty list, so addItem never sees
 * null, and getItems returns that live list rather than a copy.
 */
package com.cyterex.clean.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ItemGroup implements Serializable {
    private List<ImageItem> items = null;

    private String title = "";

    public ItemGroup() {
        this.items = new ArrayList<>();
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final List<ImageItem> getItems() {
        return this.items;
    }

    public final void addItem(ImageItem imageItem) {
        this.items.add(imageItem);
    }
}
