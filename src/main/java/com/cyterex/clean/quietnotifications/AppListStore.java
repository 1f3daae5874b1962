/*
 * Holds one list of NotificationItem behind a getter and setter; getApps returns null until
 * setApps has run.
 */
package com.cyterex.clean.quietnotifications;

import com.cyterex.clean.model.bean.NotificationItem;

import java.util.List;

public final class AppListStore {

    private List<NotificationItem> apps;

    public final List<NotificationItem> getApps() {
        return this.apps;
    }

    public final void setApps(List<NotificationItem> apps) {
        this.apps = apps;
    }
}
