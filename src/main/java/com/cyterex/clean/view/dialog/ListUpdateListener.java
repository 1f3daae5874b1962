/*
 * A callback that receives the updated list of root TreeNodes.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.entry.TreeNode;

import java.util.List;

public interface ListUpdateListener {
    void onListUpdated(List<TreeNode> rootData);
}
