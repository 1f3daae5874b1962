/*
 * Serves a fixed list of Fragment pages to a ViewPager through the support FragmentPagerAdapter,
 * one page per list element in list order.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

public final class FragmentListPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
   private List fragments;

   public FragmentListPagerAdapter(android.support.v4.app.FragmentManager fragmentManager, List fragments, Context context) {
      super(fragmentManager);
      this.fragments = fragments;
   }

   /**
    * -2 is PagerAdapter.POSITION_NONE, so each notifyDataSetChanged makes the pager treat every
    * page as changed and rebuild it.
    */
   @Override
   public final int getItemPosition(Object object) {
      return -2;
   }

   @Override
   public final Fragment getItem(int position) {
      return (Fragment)this.fragments.get(position);
   }

   @Override
   public final int getCount() {
      return this.fragments.size();
   }
}
