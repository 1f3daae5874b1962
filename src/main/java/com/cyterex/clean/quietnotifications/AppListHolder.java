/*
 * Wraps a list of NotificationItem in one public field that callers can reassign.
 */
package com.cyterex.clean.quietnotifications;

import com.cyterex.clean.model.bean.NotificationItem;

import java.util.List;

public final class AppListHolder {
    public List<NotificationItem> apps;

    public AppListHolder(List<NotificationItem> apps) {
        this.apps = apps;
    }
}
