/*
 * Holds a string list together with a selected flag and a count.
 */
package com.cyterex.clean.model.bean;

import java.util.List;

public final class SelectionGroup {
    /**
     * count is stored apart from items; setItems does not update it, so callers must keep the two
     * in step themselves.
     */
    private int count;
    private List<String> items;

    private boolean selected = false;

    public final List<String> getItems() {
        return this.items;
    }

    public final void setItems(List<String> list) {
        this.items = list;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean z) {
        this.selected = z;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int i) {
        this.count = i;
    }
}
