/*
 * Mutable row model for the quiet-notification list, holding a label, a package name, an enabled
 * flag and a sort order. The adapter reads the label, package and flag to draw each row and flips
 * the flag in place when the row's toggle is tapped.
 */
package com.cyterex.clean.quietnotifications;

public final class QuietNotificationItem {
    private String label;
    private String packageName;
    private boolean enabled;
    private int sortOrder;


    //getters and setters


    public final String getLabel() {
        return label;
    }

    public final void setSortOrder(int val) {
        this.sortOrder = val;
    }

    public final void setLabel(String val) {
        label = val;
    }

    public final void setEnabled(boolean val) {
        enabled = val;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String val) {
        this.packageName = val;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
