/*
 * A callback that reports the item at a list position, either as an AppItem or as a TreeNode.
 */
package com.cyterex.clean.view.dialog;

import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.entry.TreeNode;

public interface BeanIndexListener {
    void onBeanAt(int itemPosition, AppItem bean);
    void onItemAt(int itemPosition, TreeNode node);
}
