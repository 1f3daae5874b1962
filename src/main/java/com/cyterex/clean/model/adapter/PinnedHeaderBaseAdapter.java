/*
 * Flattens a two-level model into one row sequence in which each group takes one row followed by
 * one row per child. Subclasses supply counts, views and objects, and this class maps each flat
 * position to a group index and a child index, giving group rows child index -1. getView, getItem,
 * getItemId and getItemViewType dispatch on that mapping. Counts and mappings are cached, so
 * notifyDataSetChanged or notifyDataSetInvalidated must follow any change to the subclass data.
 */
package com.cyterex.clean.model.adapter;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class PinnedHeaderBaseAdapter extends BaseAdapter implements SectionedAdapter{
	private SubPinnedHeaderListView headerListView;

	/**
	 * Subclasses return this from getSelectionHandler, and it is assigned through
	 * setHeaderProvider.
	 */
	protected OnGroupClickListener headerProvider = null;

	/**
	 * These caches are keyed by flat position, and a stored 0 reads the same as a missing key, so
	 * a lookup that yields 0 is recomputed.
	 */
	private SparseIntArray flatToGroupCache = new SparseIntArray();
	private SparseIntArray flatToChildCache = new SparseIntArray();
	private SparseIntArray childCountCache = new SparseIntArray();
	private int cachedCount = -1;
	private int cachedGroupCount = -1;

	private static int TYPE_GROUP = 0;

	private static int TYPE_CHILD = 1;
	private int getCachedGroupCount()
	{
		if (this.cachedGroupCount >= 0)
			return this.cachedGroupCount;
		this.cachedGroupCount = getGroupCount();
		return this.cachedGroupCount;
	}

	/**
	 * A cached count of 0 reads as absent, so empty groups are recounted on every call.
	 */
	private int getCachedChildCount(int groupPosition)
	{
		int count = childCountCache.get(groupPosition);
		if (count != 0)
			return count;
		count = getChildCount(groupPosition);
		this.childCountCache.put(groupPosition, Integer.valueOf(count));
		return count;
	}
	public abstract int getChildCount(int groupPosition);
	public abstract View getChildView(int groupPosition,
			int childPosition, View convertView, ViewGroup parent);
	@Override
	public abstract View getGroupView(int groupPosition, View convertView,
			ViewGroup parent);
	public abstract Object getChild(int groupPosition, int childPosition);

	public void setHeaderListView(SubPinnedHeaderListView headerListView) {
		this.headerListView = headerListView;
	}


	public void setHeaderProvider(OnGroupClickListener headerProvider) {
		this.headerProvider = headerProvider;
	}

	/**
	 * Each group starts on the row after all earlier groups and their children. With groups of 2
	 * and 3 children, row 0 is group 0, rows 1–2 are its children, row 3 is group 1 and rows 4–6
	 * are its children. Row 5 falls in [3, 7), so its index is 5 - 3 - 1 = 1, and row 3 gives -1.
	 */
	public int getChildIndex(int position) {
		int index = flatToChildCache.get(position);
		if (index != 0) {
			return index;
		}
		int tempId = 0;
		for (int i = 0; i < getCachedGroupCount(); i++) {
			int j = tempId + getCachedChildCount(i) + 1;

			if ((position >= tempId) && (position < j)) {
				index = position - tempId - 1;
				this.flatToChildCache.put(position, Integer.valueOf(index));
				return index;
			}
			tempId = j;
		}
		// A position past the last row returns 0.
		return 0;
	}
	public abstract long getChildId(int groupPosition, int childPosition);
	public abstract int getGroupCount();

	@Override
	public final int getGroupPosition(int position)
	{
		int index = this.flatToGroupCache.get(position);
		if (index != 0)
			return index;

		int tempId = 0;
		for (int indexTemp = 0; indexTemp < getCachedGroupCount(); indexTemp++) {
			int j = tempId + getCachedChildCount(indexTemp) + 1;

			if ((position >= tempId) && (position < j)) {
				index=indexTemp;
				this.flatToGroupCache.put(position, Integer.valueOf(index));
				return index;
			}
			tempId = j;
		}
		return 0;
	}

	@Override
	public int getGroupViewType(int position) {
		return TYPE_GROUP;
	}

	public int getChildViewType(int groupPosition, int childPosition) {
		return TYPE_CHILD;
	}

	/**
	 * Steps through the group start rows, stopping once position has been passed, and returns true
	 * only when position equals a start row.
	 */
	@Override
	public final boolean isGroupPosition(int position) {
		boolean isGroup = false;
		int tempId = 0;
		for (int i = 0; i < getCachedGroupCount(); i++) {
			if (position == tempId) {
				isGroup = true;
				break;
			}
			if(position < tempId){
				break;
			}
			tempId = tempId + getCachedChildCount(i) + 1;
		}
		return isGroup;
	}

	/**
	 * Recomputes on each call as one row per group plus one row per child.
	 */
	@Override
	public final int getCount()
	{
		int count = 0;
		for (int i = 0; i < getCachedGroupCount(); i++) {
			count = count + getCachedChildCount(i) + 1;
		}
		this.cachedCount = count;
		return this.cachedCount;
	}

	@Override
	public final Object getItem(int position) {
		return getChild(getGroupPosition(position), getChildIndex(position));
	}

	@Override
	public final long getItemId(int position) {
		return getChildId(getGroupPosition(position), getChildIndex(position));
	}

	/**
	 * Group rows get getGroupTypeCount() + getGroupViewType, which is 2 + 0 = 2 by default, and
	 * child rows get 1. Both fall within the 3 types reported by getViewTypeCount.
	 */
	@Override
	public final int getItemViewType(int position) {
		if (isGroupPosition(position))
			return getGroupTypeCount() + getGroupViewType(getGroupPosition(position));
		return getChildViewType(getGroupPosition(position), getChildIndex(position));

	}



	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (isGroupPosition(position))
			return getGroupView(getGroupPosition(position), convertView, parent);
		return getChildView(getGroupPosition(position), getChildIndex(position),
				convertView, parent);

	}

	@Override
	public final int getViewTypeCount() {
		return getGroupTypeCount() + getChildTypeCount();
	}
	public int getGroupTypeCount(){
		return 2;
	}

	public SubPinnedHeaderListView getHeaderListView() {
		return headerListView;
	}

	public int getChildTypeCount(){
		return 1;
	}

	/**
	 * All caches are cleared before notifying so the list reads fresh counts and mappings.
	 */
	@Override
	public void notifyDataSetChanged(){
		flatToGroupCache.clear();
		flatToChildCache.clear();
		childCountCache.clear();
		cachedCount = -1;
		cachedGroupCount = -1;
		super.notifyDataSetChanged();
	}
	@Override
	public void notifyDataSetInvalidated(){
		flatToGroupCache.clear();
		flatToChildCache.clear();
		childCountCache.clear();
		cachedCount = -1;
		cachedGroupCount = -1;
		super.notifyDataSetInvalidated();
	}

}
