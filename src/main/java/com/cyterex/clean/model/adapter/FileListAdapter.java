/*
 * Shows tree nodes whose data is an AppInfo. versionCode picks the icon and the type label, and
 * each row also shows the name, source, size and a badge whose background depends on systemApp.
 * APK icons are cached on the AppInfo after the first load, and picture thumbnails are loaded from
 * the file through AQuery.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppInfo;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileSizeFormatter;

import java.io.File;
import java.util.List;

public final class FileListAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public FileListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Observers are not notified, so the list changes on screen only after the caller calls
	 * notifyDataSetChanged.
	 */
	public final void removeItem(int position) {
		this.items.remove(position);
	}

	/**
	 * Tolerates a null list by reporting 0 items. getItem likewise returns null for a null list or
	 * an index past the end.
	 */
	@Override
	public final int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return (this.items != null) && (this.items.size() > position) ? this.items
				.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TreeNode node = (TreeNode) getItem(position);
		AppInfo appInfo = (AppInfo) node.getData();
		if (convertView == null)
			((LayoutInflater) parent.getContext().getSystemService("layout_inflater")).inflate(R.layout.d3, null);
		if (convertView == null)
			convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.d3, null);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.vl);
		// versionCode picks the kind: 0 picture, 1 APK, 2 document, 3 audio, 4 video. Any other
		// value gets R.drawable.in here and an empty type label below.
		if (appInfo.versionCode == 1) {// apps
			// The load happens once per AppInfo, and the drawable stays in appInfo.icon for later
			// binds. When no icon can be loaded, R.drawable.hg is shown each time.
			if (appInfo.icon == null)
				appInfo.icon = DensityUtil.loadIcon(this.context, appInfo.path);
			if (appInfo.icon != null) {
				iconView.setImageDrawable(appInfo.icon);
			} else 
				iconView.setImageResource(R.drawable.hg);
		} else if (appInfo.versionCode == 3) {// musics
			iconView.setImageResource(R.drawable.hn);
		} else if (appInfo.versionCode == 4) { // videos
			iconView.setImageResource(R.drawable.mk);
		} else if (appInfo.versionCode == 2) { // doc
			iconView.setImageResource(R.drawable.ii);
		} else if (appInfo.versionCode == 0) {// images
			// The thumbnail's target width is 40dp in pixels. Any Throwable from loading is logged
			// and leaves the icon view as it was.
			try {
				AQuery helper = new AQuery(convertView);
				File file = new File(appInfo.path);
				helper.id(R.id.vl).image(file, DensityUtil.dpToPx(this.context, 40));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			iconView.setImageResource(R.drawable.in);
		}
		((TextView) convertView.findViewById(R.id.vm)).setText(appInfo.appName);
		// For versionName "Download" and versionCode 3, the subtitle reads "From Download |
		// Audio".
		StringBuilder sb = new StringBuilder("From ").append(appInfo.versionName).append(" | ");
		String fileMark = "";
		switch (appInfo.versionCode) {
			case 0: 
				fileMark = "Picture";
				break;
			case 1:
				fileMark = "APK";
				break; 
			case 2:
				fileMark = "Document";
				break; 
			case 3: 
				fileMark = "Audio";
				break; 
			case 4:
				fileMark = "Video";
				break; 
        }
		((TextView) convertView.findViewById(R.id.vn)).setText(sb.append(fileMark).toString());
		((TextView) convertView.findViewById(R.id.vo)).setText(FileSizeFormatter.formatSizeOrZero(((AppInfo) node.getData()).size));
		TextView badgeView = (TextView) convertView.findViewById(R.id.gl);
		if (appInfo.systemApp){
			badgeView.setBackgroundResource(R.drawable.i3);
		} else {
			badgeView.setBackgroundResource(R.drawable.mf);
		}
		return convertView;
	}
}
