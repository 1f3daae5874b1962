/*
 * A callback that receives the AppItem that was selected.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.bean.AppItem;

public interface ItemSelectListener {
    void onItemSelected(AppItem appItem);
}
