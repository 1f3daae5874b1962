/*
 * Holds one AppItem reference with a getter and setter; it stays null until setItem is called.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.AppItem;

public final class ItemRef {

    public final AppItem getItem() {
        return item;
    }

    private AppItem item = null;

    public final void setItem(AppItem item) {
        this.item = item;
    }


}
