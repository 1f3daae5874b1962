/*
 * A callback pair for a two-choice prompt: one method for the positive answer, one for the
 * negative.
 */
package com.cyterex.clean.view.dialog;

public interface ActionListener {
    void onPositive();
    void onNegative();
}
