package com.cyterex.clean.view;

/**
 * Told by SortPopupView which row was chosen.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int position);
}
