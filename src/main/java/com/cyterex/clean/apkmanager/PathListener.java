/*
 * Callback pair reporting that a path was opened or deleted.
 */
package com.cyterex.clean.apkmanager;

public interface PathListener {

    void onPathOpened(String path);

    void onPathDeleted(String path);
}
