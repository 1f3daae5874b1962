/*
 * Receives a cache dialog's two button choices along with the entry, its group and the caller's
 * index.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.entry.FileGroup;
import com.cyterex.clean.model.entry.JunkItem;

public interface CacheActionListener {
    void onPrimaryAction(FileGroup cacheItem, JunkItem cacheGroup, int i);
    void onSecondaryAction(FileGroup cacheItem, JunkItem cacheGroup, int i);
}
