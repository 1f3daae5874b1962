/*
 * Shows the activity's items list as rows of icon, name and label. Each row's action view removes
 * that entry, posts a LabelItem with its path and updates the activity's count text. The adapter
 * reads and mutates activity.items directly and refreshes via activity.adapter. Icons are taken
 * from the AppIconLoader2 cache only when cacheOnly is set; otherwise they are loaded with a
 * callback. The ImageView's tag holds the package path so late results skip rows that have been
 * rebound.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.event.LabelItem;
import com.cyterex.util.AppIconLoader2;
import com.cyterex.util.BitmapCallback;
import com.cyterex.util.DensityUtil;

final class WhiteListViewAdapter extends BaseAdapter {

    final WhiteListViewActivity activity;
    private LayoutInflater inflater;
    /**
     * When true, rows only use cached icons or the default drawable; when false, getView starts a
     * load for each bound row.
     */
    private boolean cacheOnly;

    public WhiteListViewAdapter(WhiteListViewActivity outerActivity, Context context) {
        activity = outerActivity;
        cacheOnly = false;
        inflater = LayoutInflater.from(context);
    }

    public final void setCacheOnly(boolean cacheOnly) {
        this.cacheOnly = cacheOnly;
    }

    @Override
    public final int getCount() {
        return activity.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.g7, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.rf);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.a5v);
            viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.rh);
            viewHolder.actionView = convertView.findViewById(R.id.rk);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Drawable defaultIcon = this.activity.getResources().getDrawable(R.drawable.el);
        final String packageName = activity.items.get(position).getPath();
        final ImageView imageView = viewHolder.icon;
        //防止出现图标错乱
        imageView.setTag(packageName);
        imageView.setBackgroundDrawable(null);
        // Clearing both layers stops a recycled row from briefly showing another app's icon.
        imageView.setImageBitmap(null);

        if (cacheOnly) { // 采用缓存加载
            Bitmap bitmap = AppIconLoader2.getInstance().getCachedBitmap(packageName);
            if (bitmap == null) {
                imageView.setBackgroundDrawable(defaultIcon);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else { // 采用线程加载
            try {
                // Requests a 36dp square icon in pixels. A null result shows the default drawable
                // until the callback may replace it, and an exception leaves the icon cleared.
                Bitmap bitmap = AppIconLoader2.getInstance().loadIcon(packageName,
                        DensityUtil.dpToPx(activity, 36), DensityUtil.dpToPx(activity, 36),
                        activity.getPackageManager(), defaultIcon,
                        new IconLoadCallback(this, imageView, packageName));
                if (bitmap == null) {
                    imageView.setBackgroundDrawable(defaultIcon);
                } else if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
            }
        }

        viewHolder.subtitleView.setText(activity.items.get(position).getLabel());
        viewHolder.titleView.setText(activity.items.get(position).getName());
        // The position is captured now and checked against the list size when clicked.
        viewHolder.actionView.setOnClickListener(new RemoveClickListener(this, position));

        return convertView;
    }

    final class IconLoadCallback implements BitmapCallback {

        final WhiteListViewAdapter adapter;
        final ImageView icon;
        final String key;

        IconLoadCallback(WhiteListViewAdapter outerAdapter, ImageView icon, String key) {
            this.adapter = outerAdapter;
            this.icon = icon;
            this.key = key;
        }

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, String packageName) {
            ImageView i = this.icon;
            // String.valueOf returns the tag itself when it is a String, so this passes only if
            // the row still carries the exact key object set in getView.
            if (bitmap != null && i != null && String.valueOf(i.getTag()) == this.key) {
                i.setBackgroundDrawable(null);
                i.setImageBitmap(bitmap);
            }
        }
    }

    class ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView subtitleView;
        public View actionView;
    }

    final class RemoveClickListener implements View.OnClickListener {

        final WhiteListViewAdapter adapter;
        final int position;

        RemoveClickListener(WhiteListViewAdapter outerAdapter, int position) {
            this.adapter = outerAdapter;
            this.position = position;
        }

        @Override
        public final void onClick(View v) {
            // A stale position past the end is ignored. The event is posted before removal because
            // it reads the entry being removed.
            if (position >= 0 && position < adapter.activity.items.size()) {
                EventBus.getDefault().post(new LabelItem(adapter.activity.items.get(position).getPath()));
                adapter.activity.items.remove(position);
                adapter.activity.adapter.notifyDataSetChanged();
                // Shows the new item count as plain text after the removal.
                adapter.activity.countView.setText("" + adapter.activity.items.size());
            }
        }
    }
}
