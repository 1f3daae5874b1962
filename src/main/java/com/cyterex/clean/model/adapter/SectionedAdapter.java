/*
 * Position-level contract a pinned-header list uses to tell group rows from child rows, map
 * positions to groups, build group views and find the group checkbox.
 */
package com.cyterex.clean.model.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface SectionedAdapter {
	public abstract int getGroupViewType(int position);

	public abstract int getGroupPosition(int position);

	public abstract View getGroupView(int position, View view, ViewGroup parent);

	public abstract boolean isGroupPosition(int position);

	public abstract OnGroupClickListener getSelectionHandler();

	public abstract int getCount();

	public abstract int getCheckBoxId();
}
