/*
 * A callback that reports a TreeNode together with its list position.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.entry.TreeNode;

public interface IndexedItemListener {
    void onIndexedItem(int position, TreeNode node);
}
