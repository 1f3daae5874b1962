/*
 * Sizes a ListView to the total height of its rows. Each row view is built from the adapter and
 * measured unconstrained. The sum of the heights plus the dividers between rows is written into
 * the list's existing layout params.
 */
package com.cyterex.util;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public final class ListViewHeightUtil {
	public final void setListViewHeightByChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			int adapterHeight = 0;
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				adapterHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			// n rows have n-1 dividers: three 48 px rows with 2 px dividers give 148 px, and an
			// empty adapter gives 0.
			layoutParams.height = adapterHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
			listView.setLayoutParams(layoutParams);
		}
	}
	
	public final void setListViewHeightByCount(ListView listView, int startCounter) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			int adapterHeight = 0;
			int count = adapter.getCount();
			// Caps at startCounter rows: with 10 rows and startCounter 4, four rows and three
			// dividers are counted.
			for (int i = 0; i < count && i < startCounter; i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				adapterHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			layoutParams.height = adapterHeight + listView.getDividerHeight() * Math.max(0, Math.min(count, startCounter) - 1);
			listView.setLayoutParams(layoutParams);
		}
	}
}
