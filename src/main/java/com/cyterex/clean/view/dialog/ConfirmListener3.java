/*
 * Callback that receives the item list a user confirmed.
 */
package com.cyterex.clean.view.dialog;

import java.util.List;

public interface ConfirmListener3 {
    void onConfirm(List items);
}
