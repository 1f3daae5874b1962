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

    /**
     * The icon loader is created once per adapter and reused for every row.
     */
    public BatteryAppListAdapter(Context paramContext, List<LogEntry> paramList) {
        this.context = paramContext;
        this.items = paramList;
        this.helper = new IconLoader(paramContext);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int paramInt) {
        return this.items.get(paramInt);
    }

    @Override
    public final long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public final View getView(final int paramInt, View paramView, ViewGroup paramViewGroup) {
        if (paramView == null) {
            paramView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.bt, null);
        }
        LogEntry localLogEntry = this.items.get(paramInt);
        ImageView localImageView = (ImageView) paramView.findViewById(R.id.r4);
        Drawable localDrawable = this.helper.getAppIcon(localLogEntry.message);
        if (localDrawable != null) {
            localImageView.setImageDrawable(localDrawable);
        } else {
            localImageView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        // Percentage of total memory, rounded to the nearest whole number. The float cast keeps
        // the division from truncating, e.g. 256 / 1024 * 100 = 25. Both values must be in the
        // same unit.
        int i = (int) Math.round((float) localLogEntry.timestamp / MemoryUtil.getTotalMemory() * 1.0 * 100.0);
        ((TextView) paramView.findViewById(R.id.r5)).setText(DensityUtil.getAppName(this.context, localLogEntry.message));
        BatteryProgressBar localBatteryProgressBar = (BatteryProgressBar) paramView.findViewById(R.id.r6);
        localBatteryProgressBar.setProgressColor(Color.rgb(135, 200, 55));
        localBatteryProgressBar.setProgress(i);
        ((TextView) paramView.findViewById(R.id.r7)).setText(i + "%");
        paramView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // The entry is looked up by position when the click happens. Each bind replaces
                // the listener, so a recycled row always launches its current entry.
                LogEntry localLogEntry = (LogEntry) BatteryAppListAdapter.this.getItem(paramInt);
                // Rows with no package name do nothing when clicked. Launch failures are
                // swallowed, so an uninstalled package leaves the tap without effect.
                if ((localLogEntry != null) && (!TextUtils.isEmpty(localLogEntry.message))) {
                    try {
                        ApplicationEx.openAppDetails(BatteryAppListAdapter.this.context, localLogEntry.message, 0);
                        return;
                    } catch (Exception localException) {
                    }
                }
            }
        });
        return paramView;
    }
}
