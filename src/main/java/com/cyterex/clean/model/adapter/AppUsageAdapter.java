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

	public AppUsageAdapter(Context paramContext, List paramList) {
		this.items = paramList;
		this.context = paramContext;
	}

	public final ProcessInfo getItemAt(int paramInt) {
		return (ProcessInfo) this.items.get(paramInt);
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int paramInt) {
		return getItemAt(paramInt);
	}

	@Override
	public final long getItemId(int paramInt) {
		return 0L;
	}

	@Override
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		// The row is reused when possible, but views are looked up again on every bind, since no
		// holder is kept.
		ProcessInfo localAppUsageInfo = getItemAt(paramInt);
		if (paramView == null)
			paramView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.bx, null);
		((ImageView) paramView.findViewById(R.id.rb)).setImageDrawable(DensityUtil.getAppIcon(this.context, localAppUsageInfo.getPackageName()));
		((TextView) paramView.findViewById(R.id.rc)).setText(localAppUsageInfo.getProcessName());
		((TextView) paramView.findViewById(R.id.rd)).setText(localAppUsageInfo.getCpu() + "%");
		return paramView;
	}
}
