/*
 * Receives the app whose action button was pressed in a status dialog.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.bean.AppItem;

public interface AppSelectListener {
    void onAppSelected(AppItem appItem);
}
