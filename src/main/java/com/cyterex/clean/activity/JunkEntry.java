/*
 * One whitelist entry, whose type picks what the row shows: 0 shows the summary, 1 shows the title
 * with the app icon, and 2 shows the title.
 */
package com.cyterex.clean.activity;

public final class JunkEntry{
	final JunksWhiteListActivity activity;
  public String title;
  public String summary;
  public String packageName;
  public int type;

  public JunkEntry(JunksWhiteListActivity activity)
  {
    this.activity = activity;
  }
}
