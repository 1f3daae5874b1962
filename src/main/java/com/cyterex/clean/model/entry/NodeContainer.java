/*
 * Tree node with an ordered children list and a visibleChildren copy kept in step only while
 * tracking is true. Add and remove apply to both lists; disableTracking empties the copy and
 * enableTracking refills it. children is public, so direct edits bypass the copy.
 */
package com.cyterex.clean.model.entry;

import java.util.ArrayList;
import java.util.List;

public class NodeContainer extends TreeNode {
    public boolean tracking = true;
    protected List<TreeNode> visibleChildren;
    public List<TreeNode> children = new ArrayList<>();

    public NodeContainer() {
        this.visibleChildren = new ArrayList<>();
    }

    public void addChild(TreeNode node) {
        this.children.add(node);
        if (this.tracking) {
            this.visibleChildren.add(node);
        }

    }

    /**
     * Uses the same index in both lists, which only lines up while visibleChildren matches
     * children; otherwise the insert can land elsewhere or throw IndexOutOfBoundsException.
     */
    public void addChildAt(TreeNode node, int index) {
        this.children.add(index, node);
        if (this.tracking) {
            this.visibleChildren.add(index, node);
        }

    }

    public boolean removeChild(TreeNode node) {
        if (this.tracking) {
            this.visibleChildren.remove(node);
        }

        return this.children.remove(node);
    }

    public void disableTracking() {
        this.tracking = false;
        this.visibleChildren.clear();
    }

    public boolean containsChild(TreeNode node) {
        return this.children.contains(node);
    }

    public List<TreeNode> getVisibleChildren() {
        return this.visibleChildren;
    }

    public List<TreeNode> getChildren() {
        return this.children;
    }

    public boolean isTracking() {
        return this.tracking;
    }

    /**
     * Appends every child, so the copy matches children only when it was empty, as disableTracking
     * leaves it.
     */
    public void enableTracking() {
        this.tracking = true;
        this.visibleChildren.addAll(this.children);
    }
}
