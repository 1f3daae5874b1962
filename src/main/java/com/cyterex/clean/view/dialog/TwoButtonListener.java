/*
 * Callback for a two-button dialog, one method for each button.
 */
package com.cyterex.clean.view.dialog;

public interface TwoButtonListener {

    public void onPositive();

    public void onNegative();
}
