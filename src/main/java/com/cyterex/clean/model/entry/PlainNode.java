/*
 * TreeNode subclass with no members of its own; it behaves exactly as TreeNode.
 */
package com.cyterex.clean.model.entry;

public class PlainNode extends TreeNode {
}
