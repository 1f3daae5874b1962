package com.cyterex.clean.view;

/**
 * Told by TabPageIndicator which page the pager now shows.
 */
public interface OnPageChangedListener {
    void onPageChanged(int currentPosition);
}
