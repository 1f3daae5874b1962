/*
 * Tree node with a live, initially empty string list; JunkList.addChild appends package names to
 * it through getPaths.
 */
package com.cyterex.clean.model.entry;

import java.util.ArrayList;
import java.util.List;

public class PathNode extends TreeNode {
    private List<String> paths;

    public PathNode() {
        this.paths = new ArrayList<>();
    }

    public List<String> getPaths() {
        return this.paths;
    }
}
