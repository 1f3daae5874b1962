/*
 * Tree node listing the JunkItems of one junk group, with a second list that mirrors the first
 * while filterEnabled is true and stays empty otherwise. addFile and removeFile keep both lists in
 * step, and setFilterEnabled resets the mirror to a full copy or to empty.
 */
package com.cyterex.clean.model.entry;

import java.util.ArrayList;
import java.util.List;

public class FileGroup extends TreeNode {
    private List<JunkItem> files = new ArrayList<>();
    private List<JunkItem> selectedFiles = new ArrayList<>();
    private boolean filterEnabled = false;

    public List<JunkItem> getFiles() {
        return files;
    }

    public void addFile(JunkItem item) {
        this.files.add(item);
        if (this.filterEnabled) {
            this.selectedFiles.add(item);
        }
    }

    public void setFilterEnabled(boolean enabled) {
        this.filterEnabled = enabled;
        if (enabled) {
            this.selectedFiles.clear();
            this.selectedFiles.addAll(this.files);
        } else {
            this.selectedFiles.clear();
        }
    }

    public List<JunkItem> getSelectedFiles() {
        return this.selectedFiles;
    }

    /**
     * The node's data must be a JunkInfo; its size drops by item.size before the item is taken out
     * of either list.
     */
    public void removeFile(JunkItem item) {
        ((JunkInfo) this.getData()).size -= item.size;
        this.files.remove(item);
        if (this.filterEnabled) {
            this.selectedFiles.remove(item);
        }
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }
}
