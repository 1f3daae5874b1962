/*
 * Shows a list in which each row holds a grid of one ScanGroup's items, filled by an
 * ImageGridAdapter. getView reuses row views through a holder stored as the row's tag. It also
 * tags each grid with the item list it is bound to, so a recycled row that shows the same group
 * only refreshes its existing grid adapter.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.ScanGroup;
import com.cyterex.clean.view.MyGridView;

import java.util.List;

public final class CategoryListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This is a raw list, and getGroup casts each element to ScanGroup, so every element must be
	 * one.
	 */
	private List items;
	private ListView listView;
	private LayoutInflater inflater;

	public CategoryListAdapter(Context context, List xItems,
			ListView xListView) {
		this.context = context;
		this.items = xItems;
		this.listView = xListView;
		inflater = LayoutInflater.from(this.context);
	}


	public final ScanGroup getGroup(int xPosition) {
		return (ScanGroup) this.items.get(xPosition);
	}

	@Override
	public final int getCount() {
		// A null list gives an empty list view instead of an error.
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int xPosition) {
		return getGroup(xPosition);
	}

	@Override
	public final long getItemId(int xPosition) {
		return xPosition;
	}

	@Override
	public final View getView(int xPosition, View xView, ViewGroup xParent) {
		ScanGroup noticeRecord = getGroup(xPosition);
		String groupName = "";
		// 显示自定义View
		GridHolder holder = null;
		if (xView == null) {
			holder = new GridHolder();
			xView = inflater.inflate(R.layout.e4, null);
			holder.gridView = (MyGridView) xView.findViewById(R.id.ze);
			xView.setTag(holder);
		} else {
			holder = (GridHolder) xView.getTag();
		}
		// If getTitle throws, the exception is swallowed and the title passed to the grid adapter
		// keeps its initial value.
		try {
			groupName = noticeRecord.getTitle();
		} catch (Exception xe) {
		}

		if (holder.gridView != null) {
			// This compares identity against the list instance stored in the grid tag. The same
			// list means the current adapter only needs a refresh, while a different list gets a
			// new adapter for this position and title.
			if (holder.gridView.getTag() == noticeRecord.getItems()) {
				((ImageGridAdapter) holder.gridView.getAdapter()).notifyDataSetChanged();
			} else {
				ImageGridAdapter adapter = new ImageGridAdapter(
						this.context, noticeRecord.getItems(), xPosition, groupName);
				holder.gridView.setTag(noticeRecord.getItems());
				holder.gridView.setAdapter(adapter);
			}
		}

		return xView;
	}

	private final class GridHolder {
		MyGridView gridView;
	}

}
