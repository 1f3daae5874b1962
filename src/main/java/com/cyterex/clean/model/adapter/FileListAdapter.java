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
	 * The list is not notified here. The caller must call notifyDataSetChanged after removing.
	 */
	public final void removeItem(int paramInt) {
		this.items.remove(paramInt);
	}

	@Override
	public final int getCount() {
		// A null list is treated as empty.
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public final Object getItem(int paramInt) {
		// An out-of-range position gives null instead of throwing.
		return (this.items != null) && (this.items.size() > paramInt) ? this.items
				.get(paramInt) : null;
	}

	@Override
	public final long getItemId(int paramInt) {
		return 0L;
	}

	@Override
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		// getView needs a non-null TreeNode whose data is an AppInfo.
		TreeNode localTreeNode = (TreeNode) getItem(paramInt);
		AppInfo localAppInfo = (AppInfo) localTreeNode.getData();
		if (paramView == null)
			((LayoutInflater) paramViewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.d3, null);
		if (paramView == null)
			paramView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.d3, null);
		ImageView localImageView = (ImageView) paramView.findViewById(R.id.vl);
		// The resolved icon is stored back on the AppInfo, so later binds of the same entry skip
		// the lookup.
		if (localAppInfo.versionCode == 1) {// apps
			if (localAppInfo.icon == null)
				localAppInfo.icon = DensityUtil.loadIcon(this.context, localAppInfo.path);
			if (localAppInfo.icon != null) {
				localImageView.setImageDrawable(localAppInfo.icon);
			} else 
				localImageView.setImageResource(R.drawable.hg);
		} else if (localAppInfo.versionCode == 3) {// musics
			localImageView.setImageResource(R.drawable.hn);
		} else if (localAppInfo.versionCode == 4) { // videos
			localImageView.setImageResource(R.drawable.mk);
		} else if (localAppInfo.versionCode == 2) { // doc
			localImageView.setImageResource(R.drawable.ii);
		} else if (localAppInfo.versionCode == 0) {// images
			// Any Throwable while loading the image is caught, so an unreadable file cannot crash
			// the list.
			try {
				AQuery helper = new AQuery(paramView);
				File file = new File(localAppInfo.path);
				((AQuery) helper.id(R.id.vl)).image(file, DensityUtil.dpToPx(this.context, 40));
			} catch (Throwable localThrowable) {
				localThrowable.printStackTrace();
			}
		} else {
			localImageView.setImageResource(R.drawable.in);
		}
		((TextView) paramView.findViewById(R.id.vm)).setText(localAppInfo.appName);
		// For example, versionName "Downloads" with versionCode 3 gives "From Downloads | Audio".
		StringBuilder sb = new StringBuilder("From ").append(localAppInfo.versionName).append(" | ");
		String fileMark = "";
		// Codes 0 to 4 match the icon branches above. Any other code leaves the mark empty, giving
		// text ending in "| ".
		switch (localAppInfo.versionCode) {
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
		((TextView) paramView.findViewById(R.id.vn)).setText(sb.append(fileMark).toString());
		((TextView) paramView.findViewById(R.id.vo)).setText(FileSizeFormatter.formatSizeOrZero(((AppInfo) localTreeNode.getData()).size));
		TextView localTextView = (TextView) paramView.findViewById(R.id.gl);
		// The badge background depends only on the systemApp flag.
		if (localAppInfo.systemApp){
			localTextView.setBackgroundResource(R.drawable.i3);
		} else {
			localTextView.setBackgroundResource(R.drawable.mf);
		}
		return paramView;
	}
}
