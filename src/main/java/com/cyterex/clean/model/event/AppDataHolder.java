/*
 * Wraps an AppItem given at construction; getAppData returns that same reference, so later edits
 * to the item show through it.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.AppItem;

public final class AppDataHolder {
    private AppItem appData = new AppItem();

    public AppDataHolder(AppItem appData) {
        this.appData = appData;
    }

    public final AppItem getAppData() {
        return this.appData;
    }
}
