/*
 * Lists the network speeds of at most four apps for NetSpeedActivity, reading the activity's items
 * list on every call. Each row shows an icon and a name, with download and upload texts and
 * indicator images. The cache size is shown as the download rate and the external size as the
 * upload rate, each formatted with "/s" and coloured by a threshold. Rows are recycled through a
 * view holder stored as the view's tag.
 */
package com.cyterex.clean.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppCacheInfo;
import com.cyterex.util.FileSizeFormatter;

 final class NetSpeedAdapter extends BaseAdapter {
	
	/**
	 * Items are read live from this activity, so it must call notifyDataSetChanged after changing
	 * its items list.
	 */
	final NetSpeedActivity activity;

	/** Class representing an appcacheinfo holder view. */
	class NetSpeedViewHolder {
		/** The icon. */
		ImageView icon;
		/** The name. */
		TextView nameView;
		/** The view showing the download speed. */
		TextView downloadView;
		/** The view showing the upload speed. */
		TextView uploadView;
		/** The download speed indicator image */
		ImageView downTopImage;

		/** The upload speed indicator image */
		ImageView uploadTopImage;
	}

 	NetSpeedAdapter(NetSpeedActivity activity)
	{
		this.activity = activity;
	}
	
	public AppCacheInfo getNetSpeed(int position){
			return activity.items.get(position);
	}

	@Override
	public int getCount() {
		// Caps the rows at four: 7 items show positions 0 to 3, while 2 items show both.
		return activity.items.size() < 4?activity.items.size():4;
	}

	@Override
	public Object getItem(int position) {
		return getNetSpeed(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppCacheInfo info = getNetSpeed(position);
		NetSpeedViewHolder holder = null;

		/**
		 * Obtain view, inflate the view
		 *
		 */
		if (convertView == null) {
			// A new row has its child views looked up once and stored in a holder set as its tag;
			// recycled rows reuse that holder instead of calling findViewById again.
			holder = new NetSpeedViewHolder();
			convertView = View.inflate(activity, R.layout.dx,null);
			holder.icon = (ImageView) convertView.findViewById(R.id.ym);
			holder.nameView = (TextView) convertView.findViewById(R.id.yn);
			holder.downloadView = (TextView) convertView.findViewById(R.id.yp);
			holder.uploadView = (TextView) convertView.findViewById(R.id.yr);
			holder.downTopImage = (ImageView) convertView.findViewById(R.id.yo);
			holder.uploadTopImage = (ImageView) convertView.findViewById(R.id.yq);
			convertView.setTag(holder);
		} else {
			holder = (NetSpeedViewHolder) convertView.getTag();
		}
		
		/**
		 * Set app icon, app name and the download and upload speeds
		 *
		 */
		if (info.getIcon() != null) {
			holder.icon.setImageDrawable(info.getIcon());
		}
		if (info.getName() != null) {
			holder.nameView.setText(info.getName());
		}

		// A value above 100*1024 = 102400 gets colour dq and image hk, so 150000 takes this
		// branch, while 102400 itself gets es and ij.
		if (info.getCacheSize() > 100*1024) {
			holder.downloadView.setTextColor(activity.getResources().getColor(R.color.dq));
			holder.downTopImage.setImageResource(R.drawable.hk);
		} else {
			holder.downloadView.setTextColor(activity.getResources().getColor(R.color.es));
			holder.downTopImage.setImageResource(R.drawable.ij);
		}

		// The upload threshold is lower, 20*1024 = 20480, with image hm above it and mi at or
		// below it.
		if (info.getExternalSize() > 20*1024) {
			holder.uploadView.setTextColor(activity.getResources().getColor(R.color.dq));
			holder.uploadTopImage.setImageResource(R.drawable.hm);
		} else {
			holder.uploadView.setTextColor(activity.getResources().getColor(R.color.es));
			holder.uploadTopImage.setImageResource(R.drawable.mi);
		}

		// Both rates use formatSizeFixed with "/s" appended, whatever colour branch was taken.
		holder.downloadView.setText(FileSizeFormatter.formatSizeFixed(info.getCacheSize())+"/s");
			
		holder.uploadView.setText(FileSizeFormatter.formatSizeFixed(info.getExternalSize())+"/s");
		
		return convertView;
	}

}
