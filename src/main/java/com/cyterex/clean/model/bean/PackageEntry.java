/*
 * Public-field record of a package's name, app name and enabled and hidden flags.
 */
package com.cyterex.clean.model.bean;

public final class PackageEntry {
    public boolean enabled;
    public boolean hidden;
    public String appName;
    public String packageName;

    /**
     * Takes the package name first and the app name second; new entries start enabled and not
     * hidden.
     */
    public PackageEntry(String str, String str2) {
        this.packageName = str;
        this.appName = str2;
        this.enabled = true;
        this.hidden = false;
    }
}
