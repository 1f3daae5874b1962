/*
 * Pairs an enabled flag with a list of NotificationItem in public, mutable fields that the
 * constructor initialises.
 */
package com.cyterex.clean.quietnotifications;

import com.cyterex.clean.model.bean.NotificationItem;

import java.util.List;

public final class AppListState {
    public boolean enabled;
    public List<NotificationItem> apps;

    public AppListState(boolean enabled, List<NotificationItem> apps) {
        this.enabled = enabled;
        this.apps = apps;
    }
}
