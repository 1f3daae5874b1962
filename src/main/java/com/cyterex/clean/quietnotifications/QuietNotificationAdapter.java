/*
 * Binds the rows of QuietNotificationSettingsActivity's items list to a list view, giving each row
 * a label, a toggle image chosen by isEnabled, and an app icon. The list lives in the activity and
 * the adapter reads it by position, so the count and the rows follow whatever the activity holds
 * at that moment. Tapping a toggle flips that item, notifies the RefreshCallback, shows a toast
 * for the new state and asks the activity to save its lists. Icons come either from the loader's
 * cache alone or from a load whose bitmap may arrive later through IconLoadCallback.
 */
package com.cyterex.clean.quietnotifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterex.clean.R;
import com.cyterex.util.AppIconLoader2;
import com.cyterex.util.BitmapCallback;
import com.cyterex.util.DensityUtil;

final class QuietNotificationAdapter extends BaseAdapter {

    final QuietNotificationSettingsActivity activity;
    private RefreshCallback callback;
    private Toast toast;
    private Context context;
    /**
     * When true, getView shows only an icon that is already cached and starts no load; the
     * constructor sets it to false.
     */
    private boolean useCache;

    public QuietNotificationAdapter(QuietNotificationSettingsActivity activity, Context context) {
        this.activity = activity;
        useCache = false;
        this.context = context;
    }

    /**
     * Reads straight from the activity's list, so position must be within activity.items at the
     * time of the call.
     */
    public final QuietNotificationItem getEntry(int position) {
        final QuietNotificationItem entry = activity.items.get(position);
        return entry;
    }

    public final void setCallback(RefreshCallback callback) {
        this.callback = callback;
    }

    public final void setUseCache(boolean cache) {
        useCache = cache;
    }

    @Override
    public final int getCount() {
        return  activity.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getEntry(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they change whenever items are inserted or removed ahead of
        // a row.
        return position;
    }

    @Override
    public final View getView(int position, View oldView, ViewGroup parent) {

        ViewHolder holder = null;
        // A recycled row brings its ViewHolder back through the tag; only a fresh row inflates the
        // layout and looks up the three views.
        if (oldView == null){
            holder = new ViewHolder();
            oldView = LayoutInflater.from(activity).inflate(R.layout.fj,null);

            holder.icon = (ImageView) oldView.findViewById(R.id.bk);
            holder.label = (TextView) oldView.findViewById(R.id.a3q);
            holder.toggle = (ImageView) oldView.findViewById(R.id.a3r);
            oldView.setTag(holder);
        } else{
            holder = (ViewHolder)oldView.getTag();
        }

        holder.label.setText(activity.items.get(position).getLabel());
        holder.toggle.setImageDrawable(activity.items.get(position).isEnabled() ?
                activity.getResources().getDrawable(R.drawable.lr): activity.getResources().getDrawable(R.drawable.ls));
        // Each bind makes a new listener that captures the row's current position, so a recycled
        // view toggles the item it now shows and not the one it showed before.
        holder.toggle.setOnClickListener(new ToggleClickListener(this, position));

        ImageView icon = holder.icon;
        String pkg = activity.items.get(position).getPackageName();

        Drawable defaultIcon = context.getResources().getDrawable(R.drawable.el);

        // The package tag lets a late callback check that the view still belongs to this row, and
        // clearing the background and bitmap removes any icon left from the recycled row.
        icon.setTag(pkg);
        icon.setBackgroundDrawable(null);
        icon.setImageBitmap(null);

        if (useCache) {
            Bitmap cached = AppIconLoader2.getInstance().getCachedBitmap(pkg);
            if (cached == null) {
                icon.setBackgroundDrawable(defaultIcon);
            } else {
                icon.setImageBitmap(cached);
            }
        } else {
            try {
                // Asks for a 36 dp square icon. A non-null return is shown at once; otherwise the
                // default drawable stays as the background until IconLoadCallback replaces it.
                Bitmap cached = AppIconLoader2.getInstance().loadIcon(pkg, DensityUtil.dpToPx(context, 36),
                        DensityUtil.dpToPx(context, 36), context.getPackageManager(), defaultIcon, new IconLoadCallback(this, icon, pkg));

                if (cached == null) {
                    icon.setBackgroundDrawable(defaultIcon);
                } else {
                    if (icon != null && Build.VERSION.SDK_INT >= 16) {
                        icon.setImageBitmap(cached);
                    }
                }

            } catch (Exception e) {

            }
        }


        return oldView;
    }

    private class ViewHolder{
        ImageView icon;
        TextView label;
        ImageView toggle;
    }

    /**
     * Delivers a loaded bitmap to the ImageView that was captured when the row was bound.
     */
    final class IconLoadCallback implements BitmapCallback {
        final QuietNotificationAdapter adapter;
        final ImageView icon;
        final String packageName;

        IconLoadCallback(QuietNotificationAdapter adapter, ImageView icon, String packageName) {
            this.adapter = adapter;
            this.icon = icon;
            this.packageName = packageName;
        }

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, String pkg) {
            ImageView icon = this.icon;
            // String.valueOf returns a String tag unchanged, so the == test passes only while the
            // tag is the same package object that getView set. Once the view is rebound to another
            // package the test fails and the bitmap is dropped. Clearing the background removes
            // the default icon behind the image.
            if (bitmap != null && icon != null && String.valueOf(icon.getTag()) == this.packageName) {
                icon.setBackgroundDrawable(null);
                icon.setImageBitmap(bitmap);
            }
        }
    }

    final class ToggleClickListener implements View.OnClickListener {
        final QuietNotificationAdapter adapter;
        final int position;

        ToggleClickListener(QuietNotificationAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public final void onClick(View view) {

            final QuietNotificationItem entry = adapter.getEntry(this.position);
            // Flips the flag in place on the shared item and then tells the callback. setCallback
            // must have run before any tap, or callback is null here.
            entry.setEnabled(!adapter.getEntry(this.position).isEnabled());
            adapter.callback.onDataChanged();

            // The message is built after the flip, so the appended string, one of two resources
            // picked by isEnabled, matches the new state.
            String message = adapter.activity.items.get(position).getLabel() + " " +
                    (adapter.activity.items.get(position).isEnabled() ?  adapter.activity.getResources().getString(R.string.p8) :
                            adapter.activity.getResources().getString(R.string.p9));
            try {
                // One Toast is created lazily and reused for every tap, and each tap replaces its
                // text.
                if (adapter.toast == null) {
                    adapter.toast = Toast.makeText(adapter.activity, "", Toast.LENGTH_SHORT);
                }

                adapter.toast.setText(message);
                adapter.toast.show();

            } catch (Exception e) {
            }

            // Saving comes after the try, so the new state is persisted even if making or showing
            // the toast throws.
            adapter.activity.saveLists();
        }
    }
}
