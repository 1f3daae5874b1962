/*
 * Pairs a File with a selected flag; the file stays null and the flag false until the setters are
 * called.
 */
package com.cyterex.clean.model.bean;

import java.io.File;

public final class FileSelection {
    private File file = null;
    private boolean selected = false;

    public final File getFile() {
        return this.file;
    }

    public final void setFile(File file2) {
        this.file = file2;
    }

    public final void setSelected(boolean z) {
        this.selected = z;
    }

    public final boolean isSelected() {
        return this.selected;
    }
}
