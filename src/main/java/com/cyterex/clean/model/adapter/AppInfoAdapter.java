/*
 * Feeds a ListView with AppItem rows, each showing an app icon, a title and a formatted size.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag. getAppIcon resolves
 * icons from the PackageManager and falls back to one shared default icon. The list is held by
 * reference, so the adapter sees whatever the caller puts in it.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.util.FileSizeFormatter;

import java.util.List;

public final class AppInfoAdapter extends BaseAdapter {
    private Context context;
    private List items;
    /**
     * Loaded once in the constructor and returned whenever a package name is empty or its icon
     * can't be loaded, so every row gets a drawable.
     */
    Drawable defaultIcon;
    private PackageManager packageManager;

    public AppInfoAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.defaultIcon = this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        this.packageManager = this.context.getPackageManager();
    }

    /**
     * An unknown package makes getApplicationIcon throw. That exception is dropped silently and an
     * OutOfMemoryError is logged, and both cases end with the default icon.
     */
    protected final Drawable getAppIcon(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return defaultIcon;
        } else {
            Drawable drawable = null;
            try {
                drawable = this.packageManager.getApplicationIcon(packageName);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (drawable == null) {
                drawable = this.defaultIcon;
            }
            return drawable;
        }
    }

    /**
     * Casts without a check, so every list element must be an AppItem or this throws
     * ClassCastException.
     */
    public final AppItem getItemAt(int position) {
        return (AppItem) this.items.get(position);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppItem appItem = getItemAt(position);
        ViewHolder holder;
        // Only a newly inflated row looks up its three views; a recycled row gets them back from
        // the tag set here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.dz, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.yy);
            holder.titleView = (TextView) convertView.findViewById(R.id.yt);
            holder.sizeView = (TextView) convertView.findViewById(R.id.yz);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon is keyed by appItem.message, the title comes from getVersion() and the size
        // from folderCount.
        holder.iconView.setImageDrawable(getAppIcon(appItem.message));
        holder.titleView.setText(appItem.getVersion());
        holder.sizeView.setText(FileSizeFormatter.formatSizeOrZero(appItem.folderCount));
        return convertView;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView sizeView;
    }
}
