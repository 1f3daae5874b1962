package com.cyterex.clean.model.adapter;

import android.view.View;

/**
 * Callbacks for child rows: one for a tap on the row, and one for its checkbox with the new
 * checked state.
 */
public interface OnChildClickListener
{
    /**
     * 点击每一个GroupItem的Children 的时候回调方法
     * @param parentView 孩子的父布局
     * @param clickedItem 被点击的item
     * @param groupPosition 当前组的定位
     * @param childPosition 当前孩子的定位
     *
     */
    void onChildClick(View parentView, JunkListAdapter clickedItem, int groupPosition, int childPosition);


    /**
     * 点击每个GroupItem 的checkBox 的时候回调方法
     * @param view 当前的view
     * @param group 当前选中的group
     * @param ItemPosition group的定位
     * @param subIdx  当前孩子的定位
     * @param checked 当前的CheckBox 是否选中
     */
    void onChildCheckedClick(View view, JunkListAdapter group, int ItemPosition, int subIdx, boolean checked);
}
