/*
 * Callback for a sub-item tap, given the group adapter, positions and checked state.
 */
package com.cyterex.clean.model.adapter;

import android.view.View;

public interface OnSubItemClickListener
{
    public void onSubItemClick(View parentView, CleanItemAdapter groupData, int pos, int subPos, boolean checked);
}
