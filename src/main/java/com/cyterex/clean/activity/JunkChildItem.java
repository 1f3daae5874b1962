/*
 * A tree node for one whitelist entry row, tied to the activity that creates it.
 */
package com.cyterex.clean.activity;

import com.cyterex.clean.model.entry.TreeNode;

public final class JunkChildItem extends TreeNode {
	final JunksWhiteListActivity activity;
  public JunkChildItem(JunksWhiteListActivity activity)
  {
    this.activity = activity;
  }
}
