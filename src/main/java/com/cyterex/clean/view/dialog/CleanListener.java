/*
 * A callback that receives the list of items the user confirmed for cleaning.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.bean.AppItem;

import java.util.List;

public interface CleanListener {
    void onItemsConfirmed(List<AppItem> items);
}
