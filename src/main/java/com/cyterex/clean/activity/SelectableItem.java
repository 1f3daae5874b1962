/*
 * A list entry with icon, path, label, weight and a set of type ids, sortable so that selected
 * entries come before unselected ones.
 */
package com.cyterex.clean.activity;

import android.graphics.drawable.Drawable;

import java.util.HashSet;
import java.util.Set;

public final class SelectableItem implements Comparable {
    public Drawable icon;
    public String path;
    public CharSequence label;
    /**
     * New items start selected.
     */
    public boolean selected = true;
    public int weight;
    Set<Integer> types = new HashSet<Integer>();

    // Items with equal selection state are ordered by descending weight.
    public final int compareByState(SelectableItem another) {
        if (this.selected == another.selected) {
            // Subtraction gives descending order: weights 5 and 3 give 3 - 5 = -2, so weight 5
            // sorts first.
            return another.weight - this.weight;
        } else {
            return this.selected == another.selected ? 0 : (this.selected ? -1 : 1);
        }
    }

    @Override
    public int compareTo(Object another) {
        return this.compareByState((SelectableItem) another);
    }
}
