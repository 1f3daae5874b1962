/*
 * Holds one titled section for CompositeAdapter: the header title and the child Adapter supplying
 * that section's rows, both fixed at construction.
 */
package com.cyterex.clean.model.adapter;

import android.widget.Adapter;

public final class AdapterSection
{
  private Adapter adapter;
  private String title;

  public AdapterSection(String title, Adapter adapter)
  {
    this.title = title;
    this.adapter = adapter;
  }

  public final Adapter getAdapter()
  {
    return this.adapter;
  }

  public final String getTitle()
  {
    return this.title;
  }
}
