/*
 * Receives whether every item is checked, after each checkbox click.
 */
package com.cyterex.clean.apkmanager;

public interface SelectionListener {
    void onAllCheckedChanged(boolean allChecked);
}
