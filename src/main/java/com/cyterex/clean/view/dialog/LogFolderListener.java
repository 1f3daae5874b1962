/*
 * Declares one callback that receives a tree node together with its group and child positions.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.entry.TreeNode;

public interface LogFolderListener {
    void onClean(TreeNode node, int groupPosition, int childPosition);
}
