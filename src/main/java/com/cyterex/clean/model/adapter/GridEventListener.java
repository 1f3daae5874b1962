/*
 * Callbacks from a thumbnail grid: one item toggled, or a whole group.
 */
package com.cyterex.clean.model.adapter;

public abstract interface GridEventListener
{
  public abstract void onItemToggled(int position, boolean checked);
  
  public abstract void onGroupToggled(int position);
}
