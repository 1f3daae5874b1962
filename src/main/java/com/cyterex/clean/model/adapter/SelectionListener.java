/*
 * Notified after a tap changes which grouped files are selected.
 */
package com.cyterex.clean.model.adapter;

public abstract interface SelectionListener
{
  public abstract void onSelectionChanged();
}
