/*
 * A callback that reports a deleted TreeNode with its position and group position.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.entry.TreeNode;

public interface ItemDeleteListener {
    void onItemDeleted(TreeNode node, int position, int groupPosition);
}
