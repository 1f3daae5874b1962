/*
 * Container of app nodes, each with AppItem data, whose own data must be a GroupStats. addUnique
 * rejects a second child with the same path unless its rank is 1, and it and removeChild keep
 * totalSize and fileCount in step with the children. sortByName orders children by the
 * Locale.CHINA collator applied to each AppItem's getVersion string.
 */
package com.cyterex.clean.model.entry;

import com.cyterex.clean.model.bean.AppItem;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

public final class PinyinSortedList extends NodeContainer {
    // Replaces control characters with spaces; null or empty input yields "".
    public static String sanitizeName(String name) {
        char[] chars;
        if (name != null && name.length() > 0) {
            chars = name.toCharArray();
        } else {
            return "";
        }

        for (int i = 0; i < chars.length; ++i) {
            // Codes 0 to 31 and 127 become spaces, keeping the length; e.g. "a\tb" becomes "a b".
            if (chars[i] < ' ' || chars[i] == 127) {
                chars[i] = ' ';
            }
        }

        return new String(chars);
    }

    /**
     * Sums getTotalSize over selected children on each call; GroupStats.totalSize instead counts
     * all children.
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

    public final boolean addUnique(TreeNode node) {
        // This runs before the duplicate check, so even a rejected unselected node clears the
        // container's selection; a selected container stays selected only if every node added
        // afterwards is selected too.
        if (this.isSelected() && !node.isSelected()) {
            this.setSelected(false);
        }

        // Rank 1 nodes skip the path check and are always added. E.g. with a child at path "/x",
        // another rank-0 node at "/x" returns false and leaves the stats unchanged.
        if (node.getData() != null && ((AppItem) node.getData()).rank != 1) {
            Iterator<TreeNode> iterator = this.children.iterator();

            while (iterator.hasNext()) {
                if (((AppItem) iterator.next().getData()).getPath().equals(((AppItem) node.getData()).getPath())) {
                    return false;
                }
            }
        }

        ((GroupStats) this.getData()).totalSize += ((AppItem) node.getData()).getTotalSize();
        ((GroupStats) this.getData()).fileCount++;
        super.addChild(node);
        return true;
    }

    public final void sortByName() {
        // The result follows the raw collator order of the version strings compared as text, so
        // "10.0" sorts before "2.0".
        Collections.sort(this.children, new Comparator() {
            Collator collator = Collator.getInstance(Locale.CHINA);

            public final int compareNodes(TreeNode first, TreeNode second) {
                // If the raw strings compare as greater or equal, that result stands. Otherwise
                // the pair is less, whatever the names give with control characters turned into
                // spaces and all whitespace removed, so that the reverse pair agrees.
                return this.collator.compare(((AppItem) first.getData()).getVersion(), ((AppItem) second.getData()).getVersion()) > 0 ? 1 : (this.collator.compare(((AppItem) first.getData()).getVersion(), ((AppItem) second.getData()).getVersion()) == 0 ? 0 : (this.collator.compare(PinyinSortedList.sanitizeName(((AppItem) first.getData()).getVersion()).replaceAll("\\s*", ""), PinyinSortedList.sanitizeName(((AppItem) second.getData()).getVersion()).replaceAll("\\s*", "")) < 0 ? -1 : (this.collator.compare(PinyinSortedList.sanitizeName(((AppItem) first.getData()).getVersion()).replaceAll("\\s*", ""), PinyinSortedList.sanitizeName(((AppItem) second.getData()).getVersion()).replaceAll("\\s*", "")) > 0 ? -1 : (this.collator.compare(PinyinSortedList.sanitizeName(((AppItem) first.getData()).getVersion()).replaceAll("\\s*", ""), PinyinSortedList.sanitizeName(((AppItem) second.getData()).getVersion()).replaceAll("\\s*", "")) == 0 ? -1 : -1))));
            }

            @Override
            public int compare(Object first, Object second) {
                return this.compareNodes((TreeNode) first, (TreeNode) second);
            }
        });
    }

    /**
     * Stats shrink only when the node was really removed from children.
     */
    @Override
    public final boolean removeChild(TreeNode node) {
        boolean removed;
        if (removed = super.removeChild(node)) {
            ((GroupStats) this.getData()).totalSize -= ((AppItem) node.getData()).getTotalSize();
            ((GroupStats) this.getData()).fileCount--;
        }

        return removed;
    }
}
