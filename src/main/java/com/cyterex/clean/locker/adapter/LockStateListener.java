package com.cyterex.clean.locker.adapter;

/**
 * Told by LockedAppAdapter when the user locks or unlocks an app.
 */
public interface LockStateListener {

    void onLockToggled(boolean locked);

    void onLockDismissed();
}
