/*
 * Single callback that the adapter invokes after a toggle flips an item's enabled flag.
 */
package com.cyterex.clean.quietnotifications;

public interface RefreshCallback {
    void onDataChanged();
}
