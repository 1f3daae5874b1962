/*
 * Two flags that separate ordinary apps from system apps.
 */
package com.cyterex.clean.model.bean;

public enum AppType {
    FLAG_NORMAL_APP,
    FLAG_SYSTEM_APP
}
