package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.bean.AppItem;

/**
 * Receives the AppItem the user confirmed in ConfirmDeleteDialog.
 */
public abstract interface ItemConfirmListener {

    /**
     * Called when an item is confirmed.
     *
     * @param item an item.
     */
    void onItemConfirmed(AppItem item);

}
