/*
 * Pairs an active flag with a list of NotificationItem in two public, mutable fields that the
 * constructor sets.
 */
package com.cyterex.clean.quietnotifications;

import com.cyterex.clean.model.bean.NotificationItem;

import java.util.List;

public final class AppListResult {
    public boolean active;
    public List<NotificationItem> appList;

    public AppListResult(boolean active, List<NotificationItem> appList) {
        this.active = active;
        this.appList = appList;
    }
}
