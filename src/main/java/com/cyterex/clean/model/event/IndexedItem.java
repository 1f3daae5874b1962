/*
 * Holds an int index with a getter and setter, plus a private AppItem reference that starts null.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.AppItem;

public final class IndexedItem {

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    private int index;
    private AppItem item = null;

}
