/*
 * A callback that receives the single TreeNode that was chosen.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.entry.TreeNode;

public interface ItemChosenListener {
    void onItemChosen(TreeNode treeNode);
}
