/*
 * Shows the activity's sortedApps list as rows of icon, name and label, each with an action view
 * that removes that app from the list. The adapter reads and mutates that list directly and
 * refreshes through the activity's adapter field. Icons come from AppIconLoader2: from its cache
 * alone when cacheOnly is set, or else through a load whose callback may fill the icon later. Each
 * ImageView is tagged with the package path so a late callback can tell whether the row still
 * shows that app.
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
import com.cyterex.clean.model.event.TextBox;
import com.cyterex.util.AppIconLoader2;
import com.cyterex.util.BitmapCallback;
import com.cyterex.util.DensityUtil;

final class WhiteListAddAdapter extends BaseAdapter {

    final WhiteListAddActivity activity;
    private LayoutInflater inflater;
    /**
     * When true, getView only checks the icon cache and falls back to the default drawable without
     * starting loads; the change applies to rows bound afterwards.
     */
    private boolean cacheOnly;

    public WhiteListAddAdapter(WhiteListAddActivity outerActivity, Context context) {
        activity = outerActivity;
        cacheOnly = false;
        inflater = LayoutInflater.from(context);
    }

    public final void setCacheOnly(boolean cacheOnly) {
        this.cacheOnly = cacheOnly;
    }

    @Override
    public final int getCount() {
        return activity.sortedApps.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.sortedApps.get(position);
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
            viewHolder.badge = (ImageView) convertView.findViewById(R.id.a5w);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.badge.setImageDrawable(activity.getResources().getDrawable(R.drawable.hs));
        Drawable defaultIcon = activity.getResources().getDrawable(R.drawable.el);
        // The path serves both as the key for icon lookup and as the payload of the removal event.
        final String packageName = activity.sortedApps.get(position).getPath();
        final ImageView imageView = viewHolder.icon;
        //防止出现图标错乱
        imageView.setTag(packageName);
        // Both background and image are cleared before loading, so a recycled row shows no earlier
        // app's icon while it waits.
        imageView.setBackgroundDrawable(null);
        imageView.setImageBitmap(null);

        if (cacheOnly) {
            //采用缓存加载
            Bitmap bitmap = AppIconLoader2.getInstance().getCachedBitmap(packageName);
            if (bitmap == null) {
                imageView.setBackgroundDrawable(defaultIcon);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            //采用线程加载
            try {
                // Asks for a 36dp square icon converted to pixels. A non-null result is shown at
                // once; otherwise the default drawable stands in until the callback delivers a
                // bitmap. An exception here leaves the row with the cleared icon.
                Bitmap bitmap = AppIconLoader2.getInstance().loadIcon(packageName,
                        DensityUtil.dpToPx(activity, 36), DensityUtil.dpToPx(activity, 36),
                        this.activity.getPackageManager(), defaultIcon,
                        new IconLoadCallback(this, imageView, packageName));
                if (bitmap == null) {
                    imageView.setBackgroundDrawable(defaultIcon);
                } else if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
            }
        }

        viewHolder.subtitleView.setText(activity.sortedApps.get(position).getLabel());
        viewHolder.titleView.setText(activity.sortedApps.get(position).getName());
        // The listener keeps the position from bind time, so a click after the list changes is
        // checked against the current size before use.
        viewHolder.actionView.setOnClickListener(new RemoveClickListener(this, position));

        return convertView;
    }

    /**
     * Applies a bitmap that the loader delivers later. It does so only while the view's tag is
     * still the same String object this callback was built with, which means the row has not been
     * rebound.
     */
    final class IconLoadCallback implements BitmapCallback {

        final WhiteListAddAdapter adapter;
        final ImageView icon;
        final String key;

        IconLoadCallback(WhiteListAddAdapter outerAdapter, ImageView icon, String key) {
            this.adapter = outerAdapter;
            this.icon = icon;
            this.key = key;
        }

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, String packageName) {
            ImageView i = this.icon;
            if (bitmap != null && i != null && String.valueOf(i.getTag()) == this.key) {
                // Clears the default background set in getView so the loaded bitmap shows on its
                // own.
                i.setBackgroundDrawable(null);
                i.setImageBitmap(bitmap);
            }
        }
    }

    final class RemoveClickListener implements View.OnClickListener {

        final WhiteListAddAdapter adapter;
        final int position;

        RemoveClickListener(WhiteListAddAdapter outerAdapter, int position) {
            this.adapter = outerAdapter;
            this.position = position;
        }

        /**
         * Ignores an out-of-range position. Otherwise it posts a TextBox with the app's path,
         * removes the app, then refreshes through the activity's adapter.
         */
        @Override
        public final void onClick(View v) {
            if (position >= 0 && position < adapter.activity.sortedApps.size()) {
                EventBus.getDefault().post(new TextBox(adapter.activity.sortedApps.get(position).getPath()));
                adapter.activity.sortedApps.remove(position);
                adapter.activity.adapter.notifyDataSetChanged();
            }
        }
    }

    class ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView subtitleView;
        public View actionView;
        public ImageView badge;
    }
}
