/*
 * Backs a ListView of AppItem rows, each showing the app's icon, version text, a size line and an
 * option button whose background depends on isScanned. The list is held by reference, so setApps
 * and arrangeApps act on the caller's own list. arrangeApps reorders it in place: scanned items
 * before unscanned ones, and within each group items with a positive getTimestamp (largest first)
 * before the rest (largest getDataSize first). Taps on a row's option button reach the registered
 * ItemClickListener with the item at that row's current position.
 */
package com.cyterex.clean.apkmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PreinstallAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Shared with the caller, not copied; getCount, getView and arrangeApps all read or rewrite
	 * this same list object.
	 */
	private List<AppItem> apps;
	/**
	 * May stay null, in which case option-button taps do nothing.
	 */
	private ItemClickListener listener;
	
	public PreinstallAdapter(Context context, List<AppItem> apps)
	{
		this.context = context;		
		this.apps = apps;
	}
	
	public interface ItemClickListener {
        public void onItemClick(AppItem item);
    }
    
    @Override
	public final int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return getAppInfo(position);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}
	
	private void sortByTraffic(List<AppItem> list) {
		// Sorts in descending order of getTimestamp. For 300 and 100 the first test gives -1, so
		// 300 sorts ahead; equal values give 0, and the stable Collections.sort keeps their
		// earlier order.
		Collections.sort(list, new Comparator()
		{
			public final int compareItems(AppItem comparison1, AppItem comparison2)
			{
				return (comparison1.getTimestamp() - comparison2.getTimestamp() > 0) ? -1 : (comparison1.getTimestamp() - comparison2.getTimestamp() < 0) ? 1 : 0;
			}

			public int compare(Object obj, Object obj1)
			{
				return compareItems((AppItem)obj, (AppItem)obj1);
			}
		});
	}

	private void sortByCacheSize(List<AppItem> list) {
		// Uses the same descending rule on getDataSize, for items whose getTimestamp is zero or
		// less.
		Collections.sort(list, new Comparator()
		{
			public final int compareItems(AppItem comparison1, AppItem comparison2)
			{
				return (comparison1.getDataSize() - comparison2.getDataSize() > 0) ? -1 : (comparison1.getDataSize() - comparison2.getDataSize() < 0) ? 1 : 0;
			}

			public int compare(Object obj, Object obj1)
			{
				return compareItems((AppItem)obj, (AppItem)obj1);
			}
		});
	}
	
	public final long getTotalSize() {
		long size = 0;

		for(AppItem item : apps) {
			// Only scanned items count: timestamps of 100 and 50 on scanned items plus 30 on an
			// unscanned one give 150.
			size = item.isScanned()? size+item.getTimestamp():size;
		}
		return size;
	}

	/**
	 * Returns null when the package can't be resolved or its icon fails to load; getView then uses
	 * the default icon.
	 */
	protected final Drawable getAppIcon(String s)
	{
		PackageManager packagemanager;
		Drawable drawable;
		try {
			packagemanager = context.getPackageManager();
			drawable = packagemanager.getApplicationInfo(s, 0).loadIcon(packagemanager);
		} catch (Exception ex) {
			ex.printStackTrace();
			drawable = null;
		}    
		return drawable;
	}

	public final AppItem getAppInfo(int position) {
		return apps.get(position);
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public final void setApps(List<AppItem> appList) {
		apps = appList;
	}

   	/**
   	 * Routes every item into exactly one of four temporary lists and refills the same list object,
   	 * so the contents change but the object stays the same; callers still need
   	 * notifyDataSetChanged to redraw.
   	 */
   	public final void arrangeApps() {
		List<AppItem> enabledApps = new ArrayList<AppItem>();
		
		List<AppItem> enabledDetectedApps = new ArrayList<AppItem>();
		List<AppItem> disabledApps = new ArrayList<AppItem>();
		
		List<AppItem> disabledDetectedApps = new ArrayList<AppItem>();
		List<AppItem> enabledRecentAppsList = new ArrayList<AppItem>();
		List<AppItem> disabledDetectedRecentAppsList = new ArrayList<AppItem>();
		
		// Separate enabled and disabled apps
		for(AppItem item : apps) {
			if(item.isScanned()) enabledApps.add(item);
			else disabledApps.add(item);
		}
		
		// Split enabled apps by whether a size is known
		for(AppItem item : enabledApps) {
			if(item.getTimestamp()>0) enabledDetectedApps.add(item);
			else enabledRecentAppsList.add(item);
		}
		
		// Split disabled apps the same way
		for(AppItem item : disabledApps) {
            if(item.getTimestamp()>0) disabledDetectedApps.add(item);
			else disabledDetectedRecentAppsList.add(item);
		}
		
		// Known sizes largest first, the rest by data size
		sortByTraffic(enabledDetectedApps);
		sortByCacheSize(enabledRecentAppsList);
		sortByTraffic(disabledDetectedApps);
		sortByCacheSize(disabledDetectedRecentAppsList);
		
		apps.clear();
		apps.addAll(enabledDetectedApps);
		apps.addAll(enabledRecentAppsList);
		apps.addAll(disabledDetectedApps);
		apps.addAll(disabledDetectedRecentAppsList);
		
	}

	@Override
	public final View getView(int position, View convertView, final ViewGroup parent) {
		View itemView = convertView;
		AppItem appInfo = getAppInfo(position);
		
		// Inflates only when no recycled row is given; a recycled row keeps its old contents, so
		// every field below is set again on each call.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = vi.inflate(R.layout.fe, null);            
		}
		
		ImageView appLogo = (ImageView) itemView.findViewById(R.id.ql);
		
		// The loaded icon is cached on the item; a failed lookup leaves it null, so it is tried
		// again on the next bind.
		if(appInfo.getIcon()==null) appInfo.setIcon(getAppIcon(appInfo.getMessage()));

		if(appInfo.getIcon()!=null) appLogo.setImageDrawable(appInfo.getIcon());
		else appLogo.setImageResource(android.R.drawable.sym_def_app_icon);

		((TextView)itemView.findViewById(R.id.l7)).setText(appInfo.getVersion());
		
		TextView sumText = (TextView)itemView.findViewById(R.id.qm);
		
		// A positive value is formatted into the size string; zero or less shows the fallback
		// text.
		if(appInfo.getTimestamp()>0) sumText.setText(context.getString(R.string.bi, FileSizeFormatter.formatSizeOrZero(appInfo.getTimestamp())));
		else sumText.setText(R.string.js);
		
		TextView optionsButton = (TextView) itemView.findViewById(R.id.a36);
		
		if(appInfo.isScanned()) optionsButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.m0));
		else optionsButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lz));
		
		// The tag is reset on every bind, so a recycled button reports the position it now shows
		// rather than the one it was first bound to.
		optionsButton.setTag(position);
		optionsButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if(listener!=null) listener.onItemClick(getAppInfo((Integer)v.getTag()));
			}
		});

		return itemView;
	}
}
