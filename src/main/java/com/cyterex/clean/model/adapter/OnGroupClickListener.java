package com.cyterex.clean.model.adapter;

import android.view.View;

/**
 * SubPinnedHeaderListView calls this for taps on a pinned header's checkbox.
 */
public interface OnGroupClickListener {
    /**
     * 每个分组的Header头的点击回调方法
     * @param v  当前的view
     * @param groupData  当前数据结构
     * @param pos  当前被点击的分组定位
     */
    void onGroupClick(View v, SectionedAdapter groupData, int pos);
}
