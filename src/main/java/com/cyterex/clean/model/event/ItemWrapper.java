/*
 * Wraps one AppItem from the constructor. The constructor argument always replaces the field's
 * default new AppItem, even when it is null.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.AppItem;

public final class ItemWrapper {

    public final AppItem getItem() {
        return item;
    }

    private AppItem item = new AppItem();

    public ItemWrapper(AppItem item) {
        this.item = item;
    }
}
