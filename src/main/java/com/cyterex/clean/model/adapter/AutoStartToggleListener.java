/*
 * Callback the auto-start adapter invokes with a row's node when its toggle is tapped.
 */
package com.cyterex.clean.model.adapter;

import com.cyterex.clean.model.entry.TreeNode;

public abstract interface AutoStartToggleListener {
	public abstract void onItemToggled(TreeNode node);
}
