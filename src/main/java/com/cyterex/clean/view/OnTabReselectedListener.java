package com.cyterex.clean.view;

/**
 * Told by TabOrderIndicator which tab was clicked.
 */
public interface OnTabReselectedListener {
    void onTabReselected(int position);
}
