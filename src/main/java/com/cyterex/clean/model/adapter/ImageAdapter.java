/*
 * Shows each ImageItem as a thumbnail cell loaded through AQuery, drawing its checked state as a
 * dimmed image with a swapped background. Tapping the cell container flips the item's checked
 * flag, redraws the list and posts ToggleRecord(false) on the default EventBus. Tapping the image
 * posts ToggleRecord(true) and starts DetailImageActivity with the whole list, the tapped
 * position, the album name and three preference values. Both listeners read the list held by the
 * adapter, so the caller's list is shared and its changes show on the next redraw.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.DetailImageActivity;
import com.cyterex.clean.model.bean.ImageItem;
import com.cyterex.clean.model.event.ToggleRecord;
import com.cyterex.util.ColorFilterUtil;
import com.cyterex.util.DensityUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 图片适配器
 * 
 */
public final class ImageAdapter extends BaseAdapter {
	private String albumName;
	private Context context;
	/**
	 * Raw list of ImageItem objects shared with the caller; a null list gives a count of zero, and
	 * both click listeners index into it by the position captured at bind time.
	 */
	private List items;

	/**
	 * Keeps the two looked-up child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView image;
		RelativeLayout container;
	}

	public ImageAdapter(Context context, List items, String albumName) {
		this.items = items;
		this.context = context;
		this.albumName = albumName;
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
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		final ImageItem item = (ImageItem) getItem(position);
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.dv, null);
			holder.container = (RelativeLayout) view.findViewById(R.id.yg);
			holder.image = (ImageView) view.findViewById(R.id.bh);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		@SuppressWarnings("rawtypes")
        AQuery finder = new AQuery(view);
		try {
			Bitmap bitmap = finder.getCachedImage(R.drawable.el);
			// When AQuery reports the load should wait (as while the list is flinging), only the
			// cached placeholder bitmap is set; otherwise the path is loaded with memory caching
			// off, file caching on, a target width of 96dp, the placeholder as preset and a 1.0
			// ratio.
			if (finder.shouldDelay(position, view, parent, item.getPath())) {
				finder.find(R.id.bh).image(bitmap, 1.0f);
			} else {
				finder.id(R.id.bh).image(item.getPath(), false, true,
						DensityUtil.dpToPx(context, 96), 0, bitmap,
						0, 1.0f);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		final ImageView image = holder.image;
		final SharedPreferences preferences =ApplicationEx.getPrefs(context);
		// Listeners are rebuilt on every bind because a recycled row may now show a different
		// position.
		holder.container.setOnClickListener(new SelectClickListener(this,
				position));
		holder.image.setOnClickListener(new OpenImageListener(this, position,
				preferences));
		// Checked items are dimmed by a brightness of -30 and get the other background; unchecked
		// ones are reset to 0, which a recycled row needs.
		if (item.isChecked()) {
			ColorFilterUtil.setBrightness(image, -30);
			finder.find(R.id.gl).background(R.drawable.i3);
		} else {
			ColorFilterUtil.setBrightness(image, 0);
			finder.find(R.id.gl).background(R.drawable.mg);
		}
		return view;
	}

	final class SelectClickListener implements View.OnClickListener {
		final ImageAdapter adapter;
		final int position;

		SelectClickListener(ImageAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public final void onClick(View v) {
			final ImageItem item = (ImageItem) adapter.items.get(position);
			// Flips the flag on the shared item, then redraws the whole list so dimming and
			// background update.
			item.setChecked(!item.isChecked());
			adapter.notifyDataSetChanged();
			EventBus.getDefault().post(new ToggleRecord(false));
		}

	}

	final class OpenImageListener implements View.OnClickListener {
		final SharedPreferences preferences;
		final ImageAdapter adapter;
		final int position;

		OpenImageListener(ImageAdapter adapter, int position,
				SharedPreferences preferences) {
			this.adapter = adapter;
			this.position = position;
			this.preferences = preferences;
		}

		@Override
		public final void onClick(View v) {
			// Nothing happens unless the path names an existing regular file.
			if (new File(((ImageItem) adapter.items.get(position)).getPath())
					.isFile()) {
				EventBus.getDefault().post(new ToggleRecord(true));
				Intent intent = new Intent(adapter.context,
						DetailImageActivity.class);
				// The list is cast to Serializable, so it must be a serializable list such as
				// ArrayList or this throws ClassCastException.
				intent.putExtra("image_data", (Serializable) adapter.items);
				intent.putExtra("image_position", position);
				intent.putExtra("ablumName", adapter.albumName);
				intent
						.putExtra("image_dialogStatus", preferences.getBoolean("dialogStatus",false));
				intent.putExtra("image_themeColor", preferences.getInt("color",0));
				intent.putExtra(
						"image_language",
						ApplicationEx.getPrefs(adapter.context)
								.getString("onetap_language", "DEFAULT"));
				adapter.context.startActivity(intent);
			}
		}
	}
}
