/*
 * Binds a list of AppItem objects to rows that show an icon, a version text and a path. Each row
 * also has an option text that opens an ItemInfoDialog for that row's item. Rows are looked up by
 * position through getAppInfo, and each dialog receives the listener given at construction.
 */
package com.cyterex.clean.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.view.dialog.ItemInfoDialog;
import com.cyterex.clean.view.dialog.ItemSelectListener;
import com.cyterex.util.IconLoader;

import java.util.List;

public final class AppOptionsAdapter extends BaseAdapter {
	
	/**
	 * Handed to each dialog the option text opens; the adapter never calls it itself.
	 */
	private ItemSelectListener listener;
	private Context context;
	private List items;

	public AppOptionsAdapter(Context c, List list, ItemSelectListener s){
		context = c;
		items = list;
		listener = s;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return items != null? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getAppInfo(position);
	}
	
	public AppItem getAppInfo(int position){
		// A null or empty list gives null instead of calling get; otherwise the element is cast to
		// AppItem.
		if(items == null || items.size() == 0){
			return null;
		} else {
			return (AppItem)items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem info = getAppInfo(position);

		// Only a missing row is inflated; a recycled row keeps its views, and every field is set
		// again below.
		if (convertView == null) {
			convertView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.ep, null);			
		}

		ImageView imageView = (ImageView) convertView.findViewById(R.id.ql);
		// The icon is looked up by the item's message value; when the loader returns null, the
		// system default app icon is shown.
		IconLoader loader = new IconLoader(context);
		Drawable icon = loader.getAppIcon(info.getMessage());
		if (icon != null) {
			imageView.setImageDrawable(icon);
		} else {
			imageView.setImageResource(android.R.drawable.sym_def_app_icon);
		}

		TextView versionView = (TextView) convertView.findViewById(R.id.l7);
		versionView.setText(info.getVersion());

		TextView pathView = (TextView) convertView.findViewById(R.id.qm);
		pathView.setText(info.getPath());
		
		TextView optionTextView = (TextView) convertView.findViewById(R.id.a14);
		// The position is stored as the view's tag, so the click handler reads the row's current
		// binding; rebinding a recycled row overwrites it here.
		optionTextView.setTag(Integer.valueOf(position));
		optionTextView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ItemInfoDialog dlg = new ItemInfoDialog(context, getAppInfo((Integer)v.getTag()));
				dlg.setListener(listener);

				// The dialog is only shown while the host is not finishing, and this cast requires
				// the context to be an Activity; exceptions from show are printed and swallowed.
				if (!((Activity)context).isFinishing()){  
					try{
						dlg.show();
					} catch (Exception e){
						e.printStackTrace();
					}
				} 
			}
		});

		return convertView;
	}

}
