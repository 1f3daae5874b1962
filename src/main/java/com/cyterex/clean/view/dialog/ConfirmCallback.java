/*
 * Single-method callback run when a dialog's confirm button is pressed.
 */
package com.cyterex.clean.view.dialog;

public interface ConfirmCallback {

    public void onConfirm();
}
