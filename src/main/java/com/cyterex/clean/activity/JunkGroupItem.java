/*
 * A container node for one whitelist group, whose visible children are the rows the whitelist
 * adapter shows.
 */
package com.cyterex.clean.activity;

import com.cyterex.clean.model.entry.NodeContainer;

public final class JunkGroupItem extends NodeContainer {
	
	final JunksWhiteListActivity activity;
  public JunkGroupItem(JunksWhiteListActivity activity)
  {
    this.activity = activity;
  }
}
