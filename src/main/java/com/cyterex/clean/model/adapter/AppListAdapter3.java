/*
 * Supplies one row per AppUsage to an AdapterView. Inflated rows are reused through a ViewHolder
 * stored as the row's tag. getView binds each row in four steps: it starts an icon load keyed by
 * package name, sets a badge for foreground apps, formats CPU time and memory size through
 * ProcessUtils.formatFileSize, and adds the usage time. The icon ImageView also carries the
 * package name as its own tag, so the icon callback can check that the view still shows the same
 * app before it sets the bitmap.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppUsage;
import com.cyterex.util.AppIconLoader2;
import com.cyterex.util.BitmapCallback;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.ProcessUtils;

import java.util.List;

public final class AppListAdapter3 extends BaseAdapter {

    private Context context;
    /**
     * The list is kept by reference, so changes the caller makes appear on the next getCount or
     * getView.
     */
    private List<AppUsage> items;

    public AppListAdapter3(Context context, List<AppUsage> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        // Precondition: the constructor's list must not be null, or this throws
        // NullPointerException.
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppUsage appInfo = this.items.get(position);
        ViewHolder holder;
        // A null convertView means no recycled row is available. A new row is inflated with no
        // parent and its child views are cached in a ViewHolder. Otherwise the holder saved on the
        // row is reused, which avoids findViewById on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.dy, null);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView
                    .findViewById(R.id.ys);
            holder.name = (TextView) convertView.findViewById(R.id.yt);
            holder.detail = (TextView) convertView.findViewById(R.id.yv);
            holder.speed = (TextView) convertView.findViewById(R.id.yw);
            holder.size = (TextView) convertView.findViewById(R.id.yx);
            holder.badge = (TextView) convertView.findViewById(R.id.yu);
            // Storing the holder here is what makes the cast in the else branch valid when the row
            // is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageView icon = holder.icon;
        // The package name is both the key for the icon load and the tag that the callback
        // compares against.
        final String tag = appInfo.getPackageName();
        final ImageView imageView1 = icon;
        // The icon is tagged with this row's package name before loading, so a late callback can tell
        // the view now shows another row.
        icon.setTag(tag);
        try {
            Bitmap bitmap = AppIconLoader2.getInstance().loadIcon(appInfo.getPackageName(),
                    DensityUtil.dpToPx(this.context, 40), DensityUtil.dpToPx(this.context, 40), this.context.getPackageManager(),
                    null, new BitmapCallback() {

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, String userData) {

                            if (bitmap != null) {
                                ImageView icon = imageView1;
                                if (icon != null) {
                                    // only apply if the view has not been recycled for another item
                                    if (String.valueOf(icon.getTag()) == tag) {
                                        imageView1.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        }

                    });
            // The bitmap returned directly is set only on API level 16 and above. On lower levels
            // only the callback can set the icon.
            if (Build.VERSION.SDK_INT >= 16) {
                icon.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
        }
        // The badge text is set on every bind, whether empty or not, so a recycled row never keeps
        // the previous app's label.
        if (!appInfo.isForeground())
            holder.badge.setText("");
        else
            holder.badge.setText(R.string.jm);
        // CPU time and memory size go through the same formatter. Only the memory text gets the
        // "/s" suffix.
        holder.size.setText(ProcessUtils.formatFileSize(appInfo.getCpuTime()));
        holder.speed.setText(ProcessUtils.formatFileSize(appInfo.getMemorySize()) + "/s");
        // The resource string and the usage time are joined with a single space.
        holder.detail.setText(context.getResources().getString(R.string.dk) + " " + appInfo.getUsageTime());
        holder.name.setText(appInfo.getAppName());

        return convertView;
    }

    /**
     * Caches the six child views of one row so that rebinding skips the view lookups.
     */
    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView detail;
        TextView speed;
        TextView size;
        TextView badge;
    }
}
