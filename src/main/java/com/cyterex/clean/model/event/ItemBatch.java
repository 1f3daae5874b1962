/*
 * Describes one batch of AppItem entries: the list, an offset, a total and an enabled flag, all
 * fixed at construction. The constructor takes them in the order offset, items, total, enabled.
 * The list is kept by reference, so changes made through getItems alter the batch.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.AppItem;

import java.util.List;

public final class ItemBatch {

    public final List<AppItem> getItems() {
        return items;
    }

    private List<AppItem> items;

    private int total;

    private int offset;

    private boolean enabled;

    public ItemBatch(int offset,List<AppItem> items,int total, boolean enabled) {
        this.offset = offset;
        this.items = items;
        this.total =total;
        this.enabled = enabled;
    }

    public final int getTotal(){
        return total;
    }

    public final int getOffset(){
        return offset;
    }

    public final boolean isEnabled() {
        return enabled;
    }

}
