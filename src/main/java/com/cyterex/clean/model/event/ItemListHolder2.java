/*
 * Carries a list of ProcessInfo entries passed to the constructor; getItems returns that same
 * list, not a copy.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.ProcessInfo;

import java.util.List;

public final class ItemListHolder2 {
    List<ProcessInfo> items;

    public ItemListHolder2(List<ProcessInfo> list) {
        this.items = list;
    }

    public List<ProcessInfo> getItems() {
        return this.items;
    }
}
