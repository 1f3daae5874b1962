/*
 * A callback that receives the detail dialog's node with its group and child positions.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.entry.TreeNode;

public interface FileDetailListener {
    void onDetailAction(TreeNode item, int groupPosition, int childPosition);
}
