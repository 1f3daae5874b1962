/*
 * Data for one group header in the whitelist list: a title and an icon type, which starts at -1.
 */
package com.cyterex.clean.activity;

public final class CategoryInfo {
	final JunksWhiteListActivity activity;
  public String title;   // 标题
  public int iconType;

  public CategoryInfo(JunksWhiteListActivity activity)
  {
    this.activity = activity;
    iconType = -1;
  }
}
