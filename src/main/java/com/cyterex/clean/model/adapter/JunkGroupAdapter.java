/*
 * Shows each ItemGroup as a cell with a thumbnail taken from its first ImageItem and a caption of
 * the group title and its item count, reusing the row view passed in when there is one.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.ImageItem;
import com.cyterex.clean.model.bean.ItemGroup;
import com.cyterex.util.DensityUtil;

import java.io.File;
import java.util.List;

/**
 * 图片分组适配器
 */
public final class JunkGroupAdapter extends BaseAdapter {

	private List items;
	private Context context;

	public JunkGroupAdapter(Context context,List items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final ItemGroup item = (ItemGroup) getItem(position); 
		View view = convertView;
		if (view == null) {
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.bm, null);
		}
		@SuppressWarnings("rawtypes")
        AQuery finder = new AQuery(view);
		// The thumbnail is set only when the group has at least one item and that first item has a
		// non-null path; the file is decoded at a target width of 136dp, and any failure is
		// printed without stopping the bind.
		if (item.getItems()!=null&&item.getItems().size()>0
				&& ((ImageItem) item.getItems().get(0)).getPath() != null) {
			try {
				((AQuery) finder.find(R.id.bh)).image(
						new File(((ImageItem) item.getItems().get(0))
								.getPath()), DensityUtil.dpToPx(context, 136));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		((AQuery) finder.find(R.id.qj)).text(
				item.getTitle() + " | " + item.getItems().size());
		return view;
	}
}
