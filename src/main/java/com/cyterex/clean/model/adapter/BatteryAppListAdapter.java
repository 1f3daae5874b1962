/*
 * Shows LogEntry rows as per-app bars. The icon and app name are looked up from the entry's
 * message, and a percentage is drawn both on a BatteryProgressBar and as text. Tapping a row opens
 * the app's details through ApplicationEx. Icons come from one IconLoader created per adapter.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.LogEntry;
import com.cyterex.clean.view.BatteryProgressBar;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.IconLoader;
import com.cyterex.util.MemoryUtil;

import java.util.List;

public final class BatteryAppListAdapter extends BaseAdapter {
    private Context context;
    private List<LogEntry> items;
    private IconLoader helper;

    public BatteryAppListAdapter(Context context, List<LogEntry> items) {
        this.context = context;
        this.items = items;
        this.helper = new IconLoader(context);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.bt, null);
        }
        LogEntry entry = this.items.get(position);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.r4);
        Drawable icon = this.helper.getAppIcon(entry.message);
        // IconLoader may return null, and then the platform's default app icon is shown.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        // The rounded percentage of entry.timestamp against MemoryUtil.getTotalMemory(). For
        // example, 256 against 1024 gives 0.25 * 100 = 25, which sets both the bar and the "25%"
        // text.
        int percent = (int) Math.round((float) entry.timestamp / MemoryUtil.getTotalMemory() * 1.0 * 100.0);
        ((TextView) convertView.findViewById(R.id.r5)).setText(DensityUtil.getAppName(this.context, entry.message));
        BatteryProgressBar progressBar = (BatteryProgressBar) convertView.findViewById(R.id.r6);
        progressBar.setProgressColor(Color.rgb(135, 200, 55));
        progressBar.setProgress(percent);
        ((TextView) convertView.findViewById(R.id.r7)).setText(percent + "%");
        // A new listener is set on every bind and replaces the one left from the row's previous
        // item. On a click it reads the item again by the captured position. It does nothing for a
        // null entry or an empty message, and drops any exception from opening the details screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogEntry entry = (LogEntry) BatteryAppListAdapter.this.getItem(position);
                if ((entry != null) && (!TextUtils.isEmpty(entry.message))) {
                    try {
                        ApplicationEx.openAppDetails(BatteryAppListAdapter.this.context, entry.message, 0);
                        return;
                    } catch (Exception e) {
                    }
                }
            }
        });
        return convertView;
    }
}
