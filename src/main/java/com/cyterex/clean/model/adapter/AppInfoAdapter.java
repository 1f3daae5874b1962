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
    Drawable defaultIcon;
    private PackageManager packageManager;

    public AppInfoAdapter(Context paramContext, List paramList) {
        this.context = paramContext;
        this.items = paramList;
        // One default icon is loaded once and shared by every row that has no usable icon.
        this.defaultIcon = this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        this.packageManager = this.context.getPackageManager();
    }

    /**
     * Returns the default icon for an empty package name, an unknown package or any lookup
     * failure.
     */
    protected final Drawable getAppIcon(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return defaultIcon;
        } else {
            Drawable drawable = null;
            try {
                PackageManager pm = this.packageManager;
                drawable = pm.getApplicationIcon(paramString);
            } catch (Exception localNameNotFoundException) {
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (drawable == null) {
                drawable = this.defaultIcon;
            }
            return drawable;
        }
    }

    public final AppItem getItemAt(int paramInt) {
        return (AppItem) this.items.get(paramInt);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return getItemAt(paramInt);
    }

    @Override
    public final long getItemId(int paramInt) {
        // The item id is the position, so ids are not stable across list changes.
        return paramInt;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        AppItem localAppItem = getItemAt(paramInt);
        ViewHolder holder;
        // Only views inflated here carry a ViewHolder tag. A convertView from any other source
        // would fail the cast.
        if (paramView == null) {
            holder = new ViewHolder();
            paramView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.dz, null);
            holder.iconView = (ImageView) paramView.findViewById(R.id.yy);
            holder.titleView = (TextView) paramView.findViewById(R.id.yt);
            holder.sizeView = (TextView) paramView.findViewById(R.id.yz);
            paramView.setTag(holder);
        } else {
            holder = (ViewHolder) paramView.getTag();
        }
        holder.iconView.setImageDrawable(getAppIcon(localAppItem.message));
        holder.titleView.setText(localAppItem.getVersion());
        // folderCount is the value shown as the size text.
        holder.sizeView.setText(FileSizeFormatter.formatSizeOrZero(localAppItem.folderCount));
        return paramView;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView sizeView;
    }
}
