package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

public final class FragmentListPagerAdapter extends android.support.v4.app.t {
   private List fragments;

   public FragmentListPagerAdapter(android.support.v4.app.q fragmentManager, List fragments, Context context) {
      super(fragmentManager);
      // The caller's list is kept by reference, so changes to it are seen by the next size or
      // lookup call.
      this.fragments = fragments;
   }

   @Override
   public final int a(Object object) {
      return -2;
   }

   @Override
   public final Fragment a(int position) {
      return (Fragment)this.fragments.get(position);
   }

   @Override
   public final int b() {
      return this.fragments.size();
   }
}
