/*
 * Lists ProcessInfo entries as rows showing the icon for the process's package, the process name,
 * and its CPU value followed by a percent sign.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.ProcessInfo;
import com.cyterex.util.DensityUtil;

import java.util.List;

public final class AppUsageAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public AppUsageAdapter(Context context, List items) {
		this.items = items;
		this.context = context;
	}

	/**
	 * Unchecked cast: every list element must be a ProcessInfo.
	 */
	public final ProcessInfo getItemAt(int position) {
		return (ProcessInfo) this.items.get(position);
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public final long getItemId(int position) {
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ProcessInfo processInfo = getItemAt(position);
		// A recycled row is reused as is, but its three child views are looked up again on every
		// call. A CPU value of 12 is shown as "12%".
		if (convertView == null)
			convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.bx, null);
		((ImageView) convertView.findViewById(R.id.rb)).setImageDrawable(DensityUtil.getAppIcon(this.context, processInfo.getPackageName()));
		((TextView) convertView.findViewById(R.id.rc)).setText(processInfo.getProcessName());
		((TextView) convertView.findViewById(R.id.rd)).setText(processInfo.getCpu() + "%");
		return convertView;
	}
}
