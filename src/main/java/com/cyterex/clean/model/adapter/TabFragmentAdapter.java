/*
 * Pages a fixed list of fragments through a FragmentPagerAdapter and takes each tab title from the
 * fragment's getTitle().
 */
package com.cyterex.clean.model.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyterex.clean.apkmanager.CategoryListFragment;

import java.util.List;

public final class TabFragmentAdapter extends FragmentPagerAdapter {
	List<Fragment> fragments = null;

	public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}

	@Override
	public final int getCount() {
		return this.fragments.size();
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		// Every list element must be a CategoryListFragment, or the cast here and in getFragment
		// throws ClassCastException.
		return ((CategoryListFragment) this.fragments.get(position))
				.getTitle();
	}

	public final CategoryListFragment getFragment(int position) {
		return (CategoryListFragment) this.fragments.get(position);
	}
}
