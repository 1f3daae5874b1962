/*
 * Single no-argument callback asking the implementer to refresh.
 */
package com.cyterex.clean.apkmanager;

public interface RefreshListener {
    void refresh();
}
