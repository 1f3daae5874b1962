package com.cyterex.clean.view.dialog;

/**
 * Gets the AppInfo path of the node shown in AppInfoDialog when its action button is pressed.
 */
public interface PathSelectListener {
    public void onSelect(String path);
}
