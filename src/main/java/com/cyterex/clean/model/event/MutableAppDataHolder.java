/*
 * Mutable slot for one AppItem; it starts null, so getAppData returns null until setAppData is
 * called.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.AppItem;

public final class MutableAppDataHolder {
    private AppItem appData = null;

    public final AppItem getAppData() {
        return this.appData;
    }

    public final void setAppData(AppItem appItem) {
        this.appData = appItem;
    }
}
