/*
 * A callback pair for the two action buttons; both receive the node and its position.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.entry.TreeNode;

public interface MediaActionListener {
    void onConfirm(TreeNode item, int position);
    void onSecondary(TreeNode item, int position);
}
