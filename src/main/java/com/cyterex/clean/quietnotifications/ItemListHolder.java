/*
 * Wraps a list of QuietNotificationItem in one public, reassignable field.
 */
package com.cyterex.clean.quietnotifications;

import java.util.List;

public final class ItemListHolder {
    public List<QuietNotificationItem> items;

    public ItemListHolder(List<QuietNotificationItem> items) {
        this.items = items;
    }
}
