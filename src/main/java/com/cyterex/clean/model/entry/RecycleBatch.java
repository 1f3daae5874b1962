/*
 * Groups FileRecycle entries under one Calendar date with a checked flag that starts false; items
 * and date are null until set. setItems keeps the caller's list itself, so later edits to it show
 * through getItems.
 */
package com.cyterex.clean.model.entry;

import java.util.Calendar;
import java.util.List;

public final class RecycleBatch {
    List<FileRecycle> items;
    Calendar date;
    boolean checked = false;

    public final List<FileRecycle> getItems() {
        return this.items;
    }

    public final void setDate(Calendar date) {
        this.date = date;
    }

    public final void setItems(List<FileRecycle> items) {
        this.items = items;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final Calendar getDate() {
        return this.date;
    }

    public final boolean isChecked() {
        return this.checked;
    }
}
