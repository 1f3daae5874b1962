/*
 * Wraps one NotificationItem given at construction and exposes it through getApp, with no setter.
 */
package com.cyterex.clean.quietnotifications;

import com.cyterex.clean.model.bean.NotificationItem;

public final class AppInfoHolder {
    private NotificationItem app;

    public AppInfoHolder(NotificationItem app) {
        this.app = app;
    }

    public final NotificationItem getApp() {
        return this.app;
    }
}
