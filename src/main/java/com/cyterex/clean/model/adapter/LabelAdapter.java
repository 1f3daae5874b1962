/*
 * Lists CardItem entries as two-line rows, one text for the title and one for the subtitle,
 * reusing the row view passed in when there is one.
 */
package com.cyterex.clean.model.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.CardItem;

import java.util.List;

public class LabelAdapter extends BaseAdapter {

	private List<CardItem> items;
	private Context context;

	public LabelAdapter(Context context, List<CardItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public final int getCount() {
		// No null check here: the list given to the constructor must not be null, or this throws
		// NullPointerException.
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated with no parent, so the root's layout parameters are not applied; recycled
			// views get both texts set again on each bind.
			view = LayoutInflater.from(context).inflate(R.layout.e0, null);
		}
		TextView subTitle = (TextView) view.findViewById(R.id.z1);
		TextView title = (TextView) view.findViewById(R.id.z0);
		title.setText(items.get(position).getTitle());
		subTitle.setText(items.get(position).getSubtitle());
		return view;
	}

}
