/*
 * A single callback that fires when the user confirms the prompt.
 */
package com.cyterex.clean.view.dialog;

public interface ConfirmListener {

    void onConfirmed();
}
