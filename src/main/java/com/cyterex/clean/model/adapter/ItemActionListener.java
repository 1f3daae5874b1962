/*
 * Receives the node whose row action button was tapped.
 */
package com.cyterex.clean.model.adapter;

import com.cyterex.clean.model.entry.TreeNode;

public abstract interface ItemActionListener
{
	public abstract void onItemAction(TreeNode node);
}
