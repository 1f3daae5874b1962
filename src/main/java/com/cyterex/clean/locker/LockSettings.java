package com.cyterex.clean.locker;

import android.content.Context;

import com.cyterex.clean.R;
import com.cyterex.clean.locker.list.AppLockManager;

import java.io.Serializable;

/**
 * A snapshot of the lock settings stored by AppLockManager, taken when it is built.
 */
public class LockSettings implements Serializable {

    /** 1: PIN, 2: pattern (also while no lock has been chosen yet). */
    public int lockType = 2;
    /** The PIN, null while none is set. */
    public String password;
    /** The pattern string (PatternView.getPatternString()), null while none is set. */
    public String pattern;
    /** Cells per side of the pattern grid. */
    public int patternSize = 3;
    /** Stealth mode hides the drawn pattern; error stealth mode hides a wrong one. */
    public boolean stealthMode;
    public boolean errorStealthMode;
    /** Vibrate on each key or pattern cell. */
    public boolean vibrate;
    /** Swap the PIN pad's OK and backspace keys. */
    public boolean swapButtons;
    /** Entrance animation of the lock view; 0 shows it at once. */
    public int animationRes;
    public long animationDuration;

    public LockSettings(Context context) {
        AppLockManager manager = new AppLockManager(context);
        if (manager.getLockType() == 1) {
            lockType = 1;
        }
        password = manager.getString(R.string.a07);
        pattern = manager.getString(R.string.a08);
        String size = manager.getString(R.string.a0_);
        if (size != null) {
            patternSize = Integer.parseInt(size);
        }
    }
}
