/*
 * Describes one junk entry shown in a JunkList: category, cache type, size, display text, a key
 * used to find duplicates, a clean action and optional path, package and filter sets. The
 * constructor fills the core fields and seeds files with a single JunkItem built from the same
 * size, title and package, which FileGroup and JunkList later grow or shrink. Fields it does not
 * set, such as paths, excludePaths and packageNames, stay null until assigned.
 */
package com.cyterex.clean.model.entry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class JunkInfo {
    public String packageName;

    public Bitmap iconBitmap;
    public String title;
    public String label;
    public String description;
    public CacheType cacheType;
    public JunkCategory category;
    public long size;
    public boolean hidden;
    public DisplayMode groupType;
    public List<JunkItem> files;
    public boolean checkable;
    public String key;
    public CleanAction action;
    public boolean pinned;
    public boolean expandable;
    public Drawable iconDrawable;
    public String extraInfo;
    public Set<String> packageNames;
    public boolean deletable;
    public List<String> paths;
    public List<AppItem> appItems;
    public Set<String> ignoreNames;
    public Set<String> extensions;
    public Set<String> keywords;
    public Set<String> excludePaths;
    public Set<String> includePaths;
    public int count;
    public boolean custom;
    /**
     * Starts true, unlike the other boolean flags, which start false.
     */
    public boolean valid = true;
    public boolean isKept;
    public boolean isSystemApp;

    /**
     * iconBitmap and fileIcon are separate: the first goes on this entry, the second on the seeded
     * JunkItem. The seeded item is always deletable, whatever the deletable argument; e.g. size
     * 4096 and title "Logs" yield one item of 4096 bytes named "Logs".
     */
    public JunkInfo(JunkCategory category, Bitmap iconBitmap, long size, String key, CleanAction action, boolean deletable, String title, String label, String packageName, Bitmap fileIcon) {
        this.groupType = DisplayMode.Group;
        this.extraInfo = "";
        this.cacheType = CacheType.SimpleCache;
        this.hidden = false;
        this.description = "";
        this.pinned = false;
        this.expandable = false;
        this.files = null;
        this.category = category;
        this.iconBitmap = iconBitmap;
        this.size = size;
        this.key = key;
        this.action = action;
        this.deletable = deletable;
        this.title = title;
        this.label = label;
        this.custom = false;
        this.count = 0;
        this.packageName = packageName;
        this.files = new ArrayList();
        JunkItem item = new JunkItem();
        item.icon = fileIcon;
        item.deletable = true;
        item.size = size;
        item.name = title;
        item.owner = this.packageName;
        this.files.add(item);
    }

    // Base label followed by the text for the given action.
    public String getLabel(Context context, CleanAction cleanAction) {
        // A null action returns the base text alone.
        String text = context.getResources().getString(R.string.bs);
        if (CleanAction.Clean == cleanAction) {
            text = text + context.getResources().getString(R.string.f1);
        } else if (CleanAction.Keep == cleanAction) {
            text = text + context.getResources().getString(R.string.kc);
        }

        return text;
    }

    public List<String> getPaths() {
        return this.paths;
    }

    /**
     * this.key must be non-null or equals throws; a null other.key just gives false.
     */
    public boolean isSameKey(JunkInfo other) {
        return this.key.equals(other.key);
    }
}
