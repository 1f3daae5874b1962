/*
 * Wraps a list of AppItem entries. The constructor argument overwrites the default empty
 * ArrayList, so passing null makes getItems return null.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.AppItem;

import java.util.ArrayList;
import java.util.List;

public final class ItemsWrapper {

    public final List<AppItem> getItems() {
        return items;
    }

    private List<AppItem> items = new ArrayList<AppItem>();

    public ItemsWrapper(List<AppItem> items) {
        this.items = items;
    }
}
