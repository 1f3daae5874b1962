/*
 * Shows installed apps as rows with an icon, a version text and a line built from the item's
 * timestamp. Each loaded icon is cached on its AppItem, so the package manager is asked again only
 * while the icon is still null. A hidden text in each row opens the app details screen for the
 * row's item when clicked.
 */
package com.cyterex.clean.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.OverlayMessenger;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.util.FileSizeFormatter;

import java.util.List;

public final class InstalledAppAdapter extends BaseAdapter {

	private Context context;
	private List items;

	public InstalledAppAdapter(Context c, List list){
		context = c;
		items = list;
	}

	/**
	 * Asks the package manager for the application info and loads its icon; any failure, such as
	 * an unknown package, is printed and null is returned.
	 */
	protected Drawable loadAppIcon(String packageName) {
		Drawable icon = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			icon = info.loadIcon(pm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return icon;
	}

	@Override
	public int getCount() {
		// The list must be non-null here, because this count has no null guard.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getAppInfo(position);
	}
	
	public AppItem getAppInfo(int position){
		return (AppItem)items.get(position);
	}

	/**
	 * Returns the same list the adapter reads, so changes made through it show after
	 * notifyDataSetChanged.
	 */
	public List getItems(){
		return items;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem info = getAppInfo(position);

		if (convertView == null) {
			convertView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.fe, null);			
		}

		ImageView imageView = (ImageView) convertView.findViewById(R.id.ql);
		// The icon is loaded only when the item has none yet, and it is stored on the item; a
		// failed load stays null and is tried again on the next bind.
		if(info.getIcon() == null){
			info.setIcon(loadAppIcon(info.getMessage()));
		}

		if (info.getIcon() != null) {
			imageView.setImageDrawable(info.getIcon());
		} else {
			imageView.setImageResource(android.R.drawable.sym_def_app_icon);
		}

		TextView versionView = (TextView) convertView.findViewById(R.id.l7);
		versionView.setText(info.getVersion());

		TextView lastModifyView = (TextView) convertView.findViewById(R.id.qm);
		// A positive timestamp is formatted with formatSizeOrZero into string bi, while zero or a
		// negative value shows string js.
		if(info.getTimestamp() > 0){
			lastModifyView.setText(context.getString(R.string.bi, FileSizeFormatter.formatSizeOrZero(info.getTimestamp())));
		} else {
			lastModifyView.setText(context.getString(R.string.js));
		}
		
		TextView modifyView = (TextView) convertView.findViewById(R.id.a36);
		// The view is hidden on every bind, so its click listener can only fire if something else
		// makes the view visible.
		modifyView.setVisibility(View.GONE);
		modifyView.setTag(Integer.valueOf(position));
		modifyView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The position comes from the tag set during the latest bind of this row.
				AppItem item = (AppItem)getAppInfo((Integer)v.getTag());
				
				OverlayMessenger.getInstance(context);
				ApplicationEx.openAppDetails(context, item.getMessage(), 2);
			}
		});

		return convertView;
	}
}
