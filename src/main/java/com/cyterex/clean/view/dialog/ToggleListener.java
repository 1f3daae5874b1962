/*
 * A callback that reports a boolean on/off choice.
 */
package com.cyterex.clean.view.dialog;

public interface ToggleListener {

    void onToggled(boolean chosen);
}
