package com.cyterex.clean.view.dialog;

/**
 * Called by JunkCleanDialog when the user confirms. The dialog dismisses itself right after.
 */
public abstract interface ConfirmListener2 {
    /**
     * Called when it is confirmed to clean junks.
     */
    void onConfirmed();
}
