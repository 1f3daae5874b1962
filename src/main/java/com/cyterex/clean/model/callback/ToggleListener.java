/*
 * Single-method callback told whether something became selected or deselected.
 */
package com.cyterex.clean.model.callback;

public interface ToggleListener {
    void onToggled(boolean selected);
}
