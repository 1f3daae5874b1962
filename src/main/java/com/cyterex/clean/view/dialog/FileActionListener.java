/*
 * Callback with two actions, clean and remove, each given a list of AppItem.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.bean.AppItem;

import java.util.List;

public interface FileActionListener {
    public abstract void onClean(List<AppItem> list);

    public abstract void onRemove(List<AppItem> list);
}
