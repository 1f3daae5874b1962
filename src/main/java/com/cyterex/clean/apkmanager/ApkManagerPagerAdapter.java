/*
 * Feeds the activity's CategoryFragment list to the ViewPager, one fragment per position, holding
 * the list by reference. A null list yields no pages, and an index past the end yields null.
 */
package com.cyterex.clean.apkmanager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

class ApkManagerPagerAdapter extends FragmentPagerAdapter {

    private List<CategoryFragment> pages;

    ApkManagerFragmentActivity activity;

    ApkManagerPagerAdapter(ApkManagerFragmentActivity activity, android.support.v4.app.FragmentManager manager, List<CategoryFragment> pages) {
        super(manager);
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int i) {
        return pages != null && i < pages.size() ? pages.get(i) : null;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }
}
