package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.entry.TreeNode;

/**
 * Receives the node plus the group and child indices the dialog was built with.
 */
public interface ItemActionListener {
    void onPrimaryAction(TreeNode treeNode, int i, int j);
    void onSecondaryAction(TreeNode treeNode, int i, int j);
}
