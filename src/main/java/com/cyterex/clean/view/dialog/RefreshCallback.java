package com.cyterex.clean.view.dialog;

/**
 * Single no-argument callback with no data passed.
 */
public interface RefreshCallback {
    void refresh();
}
