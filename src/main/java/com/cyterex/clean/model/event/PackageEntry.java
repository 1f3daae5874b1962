/*
 * Pairs a public String name with a PackageInfo held behind a getter and setter; both start null.
 */
package com.cyterex.clean.model.event;

import android.content.pm.PackageInfo;

public final class PackageEntry {

    public String name;

    public final PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public final void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    private PackageInfo packageInfo;

}
