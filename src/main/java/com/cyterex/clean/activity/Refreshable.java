/*
 * Lets callers ask an implementer to refresh through one method that takes no arguments.
 */
package com.cyterex.clean.activity;

public abstract interface Refreshable
{
  public abstract void refresh();
}
