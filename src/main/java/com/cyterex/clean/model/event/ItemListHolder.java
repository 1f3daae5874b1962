/*
 * Wraps a list of AppItem entries and returns the same list reference it was constructed with.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.AppItem;

import java.util.List;

public final class ItemListHolder {

    public final List<AppItem> getItems() {
        return items;
    }

    private List<AppItem> items;

    public ItemListHolder(List<AppItem> items) {
        this.items = items;
    }
}
