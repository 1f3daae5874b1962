/*
 * One file row under a junk group: icon, name, path, owning package, size and flags; names holds
 * merged owner packages for expandable rows and is null until initNames.
 */
package com.cyterex.clean.model.entry;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class JunkItem {
    public Bitmap icon;
    public String name;
    public String path;
    public String owner;
    public String extraInfo;
    public long size;
    public boolean grouped;
    public boolean expandable;
    public boolean deletable;
    public List<String> names;

    public JunkItem() {
        this.expandable = false;
        this.extraInfo = "";
        this.names = null;
    }

    /**
     * Each call replaces names with a new empty list, dropping earlier entries.
     */
    public final void initNames() {
        this.names = new ArrayList();
    }
}
