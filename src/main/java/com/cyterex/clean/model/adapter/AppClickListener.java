/*
 * Callback that receives the app item whose list row was tapped.
 */
package com.cyterex.clean.model.adapter;

import com.cyterex.clean.model.bean.AppItem;

public abstract interface AppClickListener
{
  public abstract void onAppClick(AppItem app);
}
