/*
 * Callback that acts on a tree entry with its index and count.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.entry.TreeNode;

public interface DetailActionListener {
    public void onAction(TreeNode entry, int index, int count);
}
