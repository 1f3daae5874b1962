/*
 * Public mutable slot for one AppInfo, null until assigned.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.AppInfo;

public final class AppInfoHolder {
    public AppInfo appInfo = null;
}
