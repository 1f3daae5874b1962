/*
 * Container of app nodes, each with AppItem data, whose own data must be a ScanStats. addUnique,
 * removeChild and removeByName keep totalSize and fileCount in step with children, and addUnique
 * rejects a second node with the same path unless its rank is 1. Three sorts reorder children in
 * place: by getVersion text under the Locale.CHINA collator, by getCacheSize and by getTotalSize,
 * the last two largest first.
 */
package com.cyterex.clean.model.entry;

import com.cyterex.clean.model.bean.AppItem;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

public final class SortableNodeList extends NodeContainer {
    // Replaces control characters with spaces; null or empty input yields "".
    public static String sanitizeName(String name) {
        char[] chars;
        if (name != null && name.length() > 0) {
            chars = name.toCharArray();
        } else {
            return "";
        }

        for (int i = 0; i < chars.length; ++i) {
            // Codes 0 to 31 and 127 become spaces, so the length never changes; e.g. "a\rb"
            // becomes "a b".
            if (chars[i] < ' ' || chars[i] == 127) {
                chars[i] = ' ';
            }
        }

        return new String(chars);
    }

    /**
     * Recomputed over selected children on each call, while ScanStats.totalSize covers every
     * child.
     */
    public final long totalSelectedSize() {
        long total = 0L;

        for (TreeNode child : children) {
            if (child.isSelected()) {
                total += ((AppItem) child.getData()).getTotalSize();
            }
        }

        return total;
    }

    public final void sortByName() {
        Collections.sort(this.children, new Comparator() {
            // Versions compare as text, not numbers: "10.0" sorts before "2.0", since '1' comes
            // before '2'.
            Collator collator = Collator.getInstance(Locale.CHINA);

            @Override
            public int compare(Object first, Object second) {
                return this.compareNodes((TreeNode) first, (TreeNode) second);
            }

            public final int compareNodes(TreeNode first, TreeNode second) {
                // If the raw strings compare as greater or equal, that result stands. Otherwise
                // the pair is less, whatever the names give with control characters turned into
                // spaces and all whitespace removed, so that the reverse pair agrees.
                return this.collator.compare(((AppItem) first.getData()).getVersion(), ((AppItem) second.getData()).getVersion()) > 0 ? 1 : (this.collator.compare(((AppItem) first.getData()).getVersion(), ((AppItem) second.getData()).getVersion()) == 0 ? 0 : (this.collator.compare(SortableNodeList.sanitizeName(((AppItem) first.getData()).getVersion()).replaceAll("\\s*", ""), SortableNodeList.sanitizeName(((AppItem) second.getData()).getVersion()).replaceAll("\\s*", "")) < 0 ? -1 : (this.collator.compare(SortableNodeList.sanitizeName(((AppItem) first.getData()).getVersion()).replaceAll("\\s*", ""), SortableNodeList.sanitizeName(((AppItem) second.getData()).getVersion()).replaceAll("\\s*", "")) > 0 ? -1 : (this.collator.compare(SortableNodeList.sanitizeName(((AppItem) first.getData()).getVersion()).replaceAll("\\s*", ""), SortableNodeList.sanitizeName(((AppItem) second.getData()).getVersion()).replaceAll("\\s*", "")) == 0 ? -1 : -1))));
            }
        });
    }

    /**
     * Removes every child whose path equals the argument. It goes through the iterator, so
     * visibleChildren is untouched. totalSize and fileCount drop by each child removed.
     */
    public final void removeByName(String path) {
        Iterator<TreeNode> iterator = this.children.iterator();
        while (iterator.hasNext()) {
            TreeNode node = iterator.next();
            // Uses getPath().equals(path), so a null argument matches nothing and each child needs
            // a non-null path.
            if (((AppItem) node.getData()).getPath().equals(path)) {
                iterator.remove();
                ((ScanStats) this.getData()).totalSize -= ((AppItem) node.getData()).getTotalSize();
                ((ScanStats) this.getData()).fileCount--;
            }
        }
    }

    /**
     * Stats change only when the node was actually in children.
     */
    @Override
    public final boolean removeChild(TreeNode node) {
        boolean removed;
        if (removed = super.removeChild(node)) {
            ((ScanStats) this.getData()).totalSize -= ((AppItem) node.getData()).getTotalSize();
            ((ScanStats) this.getData()).fileCount--;
        }

        return removed;
    }

    public boolean addUnique(TreeNode node) {
        // Runs before the duplicate check, so a rejected unselected node still clears the
        // container's selection.
        if (this.isSelected() && !node.isSelected()) {
            this.setSelected(false);
        }

        // Rank 1 nodes skip the path check and are always added; e.g. with a child at "/x", a
        // rank-0 node at "/x" returns false and nothing is counted.
        if (node.getData() != null && ((AppItem) node.getData()).rank != 1) {
            Iterator<TreeNode> iterator = this.children.iterator();

            while (iterator.hasNext()) {
                if (((AppItem) iterator.next().getData()).getPath().equals(((AppItem) node.getData()).getPath())) {
                    return false;
                }
            }
        }

        ((ScanStats) this.getData()).totalSize += ((AppItem) node.getData()).getTotalSize();
        ((ScanStats) this.getData()).fileCount++;
        super.addChild(node);
        return true;
    }

    /**
     * Orders by getCacheSize, largest first; e.g. sizes 100, 300, 200 become 300, 200, 100, and
     * equal sizes keep their order because Collections.sort is stable.
     */
    public final void sortByTime() {
        Collections.sort(this.children, new Comparator() {
            public final int compareNodes(TreeNode first, TreeNode second) {
                return ((AppItem) first.getData()).getCacheSize() - ((AppItem) second.getData()).getCacheSize() > 0L ? -1 : (((AppItem) first.getData()).getCacheSize() - ((AppItem) second.getData()).getCacheSize() < 0L ? 1 : 0);
            }

            @Override
            public int compare(Object first, Object second) {
                return this.compareNodes((TreeNode) first, (TreeNode) second);
            }
        });
    }

    /**
     * Same descending scheme on getTotalSize: the long difference only picks -1, 1 or 0 as the int
     * result.
     */
    public final void sortBySize() {
        Collections.sort(this.children, new Comparator() {
            public final int compareNodes(TreeNode first, TreeNode second) {
                return ((AppItem) first.getData()).getTotalSize() - ((AppItem) second.getData()).getTotalSize() > 0L ? -1 : (((AppItem) first.getData()).getTotalSize() - ((AppItem) second.getData()).getTotalSize() < 0L ? 1 : 0);
            }

            @Override
            public int compare(Object first, Object second) {
                return this.compareNodes((TreeNode) first, (TreeNode) second);
            }
        });
    }
}
