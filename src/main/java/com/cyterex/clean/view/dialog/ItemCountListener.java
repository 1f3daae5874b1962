/*
 * A callback that receives a TreeNode along with its group and child indices.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.entry.TreeNode;

public interface ItemCountListener {
    void onItemCounted(TreeNode item, int groupIndex, int childIndex);
}
