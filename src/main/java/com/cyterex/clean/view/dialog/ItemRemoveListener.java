/*
 * A callback that receives the AppItem that was removed.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.bean.AppItem;

public interface ItemRemoveListener {
    void onItemRemoved(AppItem item);
}
