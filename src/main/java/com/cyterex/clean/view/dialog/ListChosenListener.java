/*
 * A callback that receives the list of TreeNodes that was chosen.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.entry.TreeNode;

import java.util.List;

public interface ListChosenListener {
    void onListChosen(List<TreeNode> items);
}
