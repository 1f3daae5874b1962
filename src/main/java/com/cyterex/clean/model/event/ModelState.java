/*
 * Pairs a TreeNode target with an int index, and both can be changed through setters. The index
 * starts at zero, and the target stays null until setTarget is called.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.entry.TreeNode;

public final class ModelState {

    public final TreeNode getTarget() {
        return target;
    }

    private int index = 0;
    private TreeNode target;

    public final void setTarget(TreeNode target) {
        this.target = target;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }

}
