/*
 * Callback with no arguments that a fragment fires when its action view is clicked.
 */
package com.cyterex.clean.apkmanager;

public interface ActionListener {
    void onAction();

}
