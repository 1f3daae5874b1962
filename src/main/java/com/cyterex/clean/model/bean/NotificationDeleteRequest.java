package com.cyterex.clean.model.bean;

import java.io.Serializable;

/**
 * Names one status-bar notification to cancel, sent as the "delete_notification" extra of
 * ACTION_DELETE_NOTIFICATION: appName carries the package, packageName the tag (the order of
 * the legacy cancelNotification(pkg, tag, id)); key is set from API 20 on.
 */
public final class NotificationDeleteRequest implements Serializable {

    public String appName;
    public String packageName;
    public int id;
    public String key;

    public NotificationDeleteRequest(String appName, String packageName, int id) {
        this.appName = appName;
        this.packageName = packageName;
        this.id = id;
    }
}
