/*
 * Callbacks for a reset, a checked change, a cancel, select-all, and expand or collapse.
 */
package com.cyterex.clean.view.dialog;

public interface StateListener {
    void onReset();

    void onChecked(boolean checked);

    void onCancel();

    void onSelectAll(boolean allSelected);

    void onExpand(boolean expand);
}
