/*
 * Top-level junk list whose own data must be a SizeTracker and whose children carry JunkInfo data.
 * Each add path merges or drops duplicates and adds only accepted sizes to the tracker: addChild
 * matches by category, key or label, mergeGroup folds FileGroups sharing a key into one, and
 * removeChild subtracts. Where it inserts after its own checks it calls the NodeContainer methods
 * directly and adds the size itself, so nothing is counted twice.
 */
package com.cyterex.clean.model.entry;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JunkList extends NodeContainer {
    public List<TreeNode> getSelectedNodes() {
        ArrayList<TreeNode> arrayList = new ArrayList<>();
        for (TreeNode node : children) {
            if (node.isSelected()) {
                arrayList.add(node);
            }
        }
        return arrayList;
    }

    public void mergeGroup(FileGroup group) {
        JunkItem item;
        JunkInfo info = (JunkInfo) group.getData();
        if (((JunkInfo) group.getData()).cacheType != CacheType.AppCache) {
            item = new JunkItem();
            item.icon = info.iconBitmap;
            item.grouped = true;
            item.size = info.size;
            item.deletable = info.deletable;
            item.expandable = info.expandable;
            if (item.expandable) {
                item.initNames();
                item.extraInfo = info.extraInfo;
            }

            if (TextUtils.isEmpty(info.title)) {
                item.name = info.label;
            } else {
                item.name = info.title;
            }

            item.owner = info.packageName;
            // Merge into an existing group with the same key when there is one.
            int i;
            // Only FileGroup children are compared, by key; the first match decides, and the
            // incoming group is then never added as a child.
            for (i = 0; i < this.children.size(); ++i) {
                if (this.children.get(i) instanceof FileGroup) {
                    FileGroup fileGroup = (FileGroup) this.children.get(i);
                    JunkInfo groupInfo = (JunkInfo) fileGroup.getData();
                    if (groupInfo.isSameKey(info)) {
                        Iterator<JunkItem> iterator = fileGroup.getFiles().iterator();
                        boolean unmerged = true;
                        JunkItem existing;
                        while (iterator.hasNext()) {
                            existing = iterator.next();
                            // Expandable items merge into a row with the same non-empty extraInfo
                            // by adding the owner to its names; an owner already listed adds no
                            // size.
                            if (item.expandable) {
                                if (!TextUtils.isEmpty(existing.owner) && !TextUtils.isEmpty(item.owner) && !TextUtils.isEmpty(item.extraInfo) && !TextUtils.isEmpty(existing.extraInfo) && item.extraInfo.equals(existing.extraInfo) && existing.names != null) {
                                    if (!existing.names.contains(item.owner)) {
                                        existing.names.add(item.owner);
                                        ((SizeTracker) this.getData()).addSize(info.size);
                                        existing.size += info.size;
                                        groupInfo.size += info.size;
                                    }
                                    unmerged = false;
                                    break;
                                }
                            } else {
                                // Non-expandable items join at the first row whose non-empty owner
                                // differs. E.g. a row owned by "a" and a 100-byte item from "b":
                                // tracker and group size each grow by 100 and the item is
                                // appended; an item from "a" matches no row.
                                if (!TextUtils.isEmpty(existing.owner)) {
                                    if (item.owner != null && !existing.owner.equals(item.owner)) {
                                        ((SizeTracker) this.getData()).addSize(info.size);
                                        groupInfo.size += info.size;
                                        fileGroup.addFile(item);
                                        unmerged = false;
                                        break;
                                    }
                                }
                            }
                        }
                        // A non-expandable item that matched no row is dropped here, uncounted.
                        if (unmerged) {
                            // initNames replaces the list made earlier, so names holds only this
                            // owner.
                            if (item.expandable) {
                                item.initNames();
                                ((SizeTracker) this.getData()).addSize(info.size);
                                groupInfo.size += info.size;
                                item.names.add(item.owner);
                                fileGroup.addFile(item);
                            }
                        }
                        return;
                    }
                }
            }
            // New key: the group is added through NodeContainer.addChild, bypassing this class's
            // checks, so its size is counted once, here.
            if (item.expandable) {
                item.initNames();
                item.names.add(item.owner);
            }

            ((SizeTracker) this.getData()).addSize(info.size);
            group.addFile(item);
            super.addChild(group);
        } else {
            // Only one AppCache group is kept, at index 0; while index 0 holds one, later ones are
            // ignored and uncounted. The insert goes through NodeContainer.addChildAt so the size
            // is not added twice.
            boolean hasAppCache = this.children.size() > 0 && ((JunkInfo) this.children.get(0).getData()).cacheType == CacheType.AppCache;
            if (!hasAppCache) {
                ((SizeTracker) this.getData()).addSize(info.size);
                super.addChildAt(group, 0);
            }
        }
    }

    /**
     * Scans children in order and stops at the first rule that applies; the node is counted and
     * appended only when none handled it.
     */
    @Override
    public void addChild(TreeNode node) {
        boolean handled = false;
        Iterator<TreeNode> iterator = this.children.iterator();
        while (iterator.hasNext()) {
            TreeNode next = iterator.next();
            JunkCategory category = ((JunkInfo) node.getData()).category;
            // APK nodes are dropped when a child has the same non-empty package name, so a node
            // with an empty package name is always appended.
            if (category == JunkCategory.APK) {
                String packageName = ((JunkInfo) node.getData()).packageName;
                String otherPackageName = ((JunkInfo) next.getData()).packageName;
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(otherPackageName) && packageName.equals(otherPackageName)) {
                    return;
                }
                continue;
            }
            // ResidualJunk nodes fold into a same-label child, which must be a PathNode. E.g.
            // child paths ["com.a"], size 200, plus a 50-byte node from "com.b" gives ["com.a",
            // "com.b"] and 250, tracker up 50; a repeat "com.b" is dropped.
            if ((category == JunkCategory.ResidualJunk)) {
                String label = ((JunkInfo) node.getData()).label;
                String otherLabel = ((JunkInfo) next.getData()).label;
                String packageName = ((JunkInfo) node.getData()).packageName;
                if (!TextUtils.isEmpty(packageName) && label != null && otherLabel != null && label.equals(otherLabel)) {
                    List<String> paths = ((PathNode) next).getPaths();
                    if (!paths.contains(packageName)) {
                        ((JunkInfo) next.getData()).size += ((JunkInfo) node.getData()).size;
                        ((SizeTracker) this.getData()).addSize(((JunkInfo) node.getData()).size);
                        paths.add(((JunkInfo) node.getData()).packageName);
                    }
                    return;
                }
                continue;
            }
            // A non-null key is the only test: a child with an equal key drops the node uncounted.
            if (((JunkInfo) node.getData()).key != null) {
                if (!((JunkInfo) node.getData()).key.equals(((JunkInfo) next.getData()).key)) {
                    continue;
                }
                handled = true;
                break;
            }
            // With a null key, a same-label child absorbs the node; size is added only when that
            // child is a CustomFolder gaining new exclude paths, which needs its excludePaths
            // non-null.
            if (((JunkInfo) node.getData()).label != null && ((JunkInfo) node.getData()).label.equals(((JunkInfo) next.getData()).label)) {
                if (((JunkInfo) next.getData()).cacheType == CacheType.CustomFolder && ((JunkInfo) node.getData()).excludePaths != null && !((JunkInfo) next.getData()).excludePaths.containsAll(((JunkInfo) node.getData()).excludePaths)) {
                    ((JunkInfo) next.getData()).excludePaths.addAll(((JunkInfo) node.getData()).excludePaths);
                    ((SizeTracker) this.getData()).addSize(((JunkInfo) node.getData()).size);
                    ((JunkInfo) next.getData()).size += ((JunkInfo) node.getData()).size;
                }
                handled = true;
                break;
            }
        }

        if (!handled) {
            ((SizeTracker) this.getData()).addSize(((JunkInfo) node.getData()).size);
            super.addChild(node);
        }
    }

    @Override
    public void addChildAt(TreeNode node, int index) {
        ((SizeTracker) this.getData()).addSize(((JunkInfo) node.getData()).size);
        super.addChildAt(node, index);
    }

    /**
     * Reads each selected child's size field, whereas the tracker totals every accepted child.
     */
    public long getSelectedSize() {
        long size = 0;
        for (TreeNode node : children) {
            if (node.selected) {
                size += ((JunkInfo) node.getData()).size;
            }
        }
        return size;
    }

    /**
     * Subtracts only when the node really was a child, so removing an absent node keeps the total.
     */
    @Override
    public boolean removeChild(TreeNode node) {
        boolean remove = super.removeChild(node);
        if (remove) {
            ((SizeTracker) this.getData()).subtractSize(((JunkInfo) node.getData()).size);
        }
        return remove;
    }
}
