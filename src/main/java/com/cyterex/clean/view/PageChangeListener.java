/*
 * Adds no methods; it is ViewPager's page-change listener under a local name.
 */
package com.cyterex.clean.view;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
