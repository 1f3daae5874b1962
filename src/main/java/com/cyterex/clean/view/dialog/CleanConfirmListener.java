/*
 * Callback receiving the confirmed list and the dialog's checkbox state.
 */
package com.cyterex.clean.view.dialog;

import java.util.List;

public interface CleanConfirmListener {

    public void onConfirm(List list, boolean status);
}
