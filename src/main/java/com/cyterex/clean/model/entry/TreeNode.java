/*
 * Base tree node with an untyped data slot plus a public selected flag and level, settable
 * directly or via setters. Subclasses cast data to the type they need, such as JunkInfo or
 * AppItem, and throw ClassCastException on a mismatch.
 */
package com.cyterex.clean.model.entry;

public class TreeNode {
    private Object data;
    public boolean selected = false;
    public int level = 0;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Object getData() {
        return this.data;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
