/*
 * Binds a list of AppItem rows into an app list, each showing an icon from the package manager,
 * the item's getVersion text, a formatted data size and a selection checkbox. getView reuses row
 * views, so it rewrites every piece of per-row state on each bind: the row's tag, its click
 * listener, the checkbox tag and the checked state. Row taps go to the AppClickListener given to
 * the constructor. Checkbox changes are written straight into the AppItem's selected flag, so the
 * list itself carries the selection.
 */
package com.cyterex.clean.model.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.util.FileSizeFormatter;

import java.util.List;

public class AppListAdapter2 extends BaseAdapter {
    private Context context;
    private List<AppItem> apps;
    private AppClickListener clickListener;

    public AppListAdapter2(Context context, List<AppItem> list, AppClickListener clickListener) {
        this.context = context;
        this.apps = list;
        this.clickListener = clickListener;
    }

    /**
     * Looks up the icon of an installed package by name. Any failure, including an unknown
     * package, is printed and yields null, which getView replaces with the system default app
     * icon.
     */
    protected Drawable loadAppIcon(String packgeName) {
        Drawable drawable = null;
        try {
            PackageManager pMan = context.getPackageManager();
            ApplicationInfo appInfo = pMan.getApplicationInfo(packgeName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfo != null) {
                drawable = appInfo.loadIcon(pMan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * A null list gives null, but an out-of-range position still throws from List.get.
     */
    public AppItem getItem2(int position) {
        return this.apps != null ? (AppItem) this.apps.get(position) : null;
    }

    @Override
    public int getCount() {
        return this.apps != null ? this.apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.getItem2(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItem item = this.getItem2(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.bn, null);
        }

        // The row view is tagged with its current item so the shared click listener below reports
        // the item now shown, not the one the recycled view held before.
        convertView.setTag(item);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppItem app = (AppItem) view.getTag();
                if (clickListener != null) {
                    clickListener.onAppClick(app);
                }
            }
        });

        ImageView iconView = (ImageView) convertView.findViewById(R.id.ql);
        if (item != null) {
            Drawable icon = loadAppIcon(item.getMessage());
            if (icon != null) {
                iconView.setImageDrawable(icon);
            } else {
                iconView.setImageResource(android.R.drawable.sym_def_app_icon);
            }
        } else {
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        TextView appName = (TextView) convertView.findViewById(R.id.l7);
        appName.setText(item.getVersion());
        TextView fileName = (TextView) convertView.findViewById(R.id.qm);
        fileName.setVisibility(View.GONE);
        TextView size = (TextView) convertView.findViewById(R.id.qn);

        size.setText(FileSizeFormatter.formatSizeOrZero(item.getDataSize()));
        CheckBox isSelected = (CheckBox) convertView.findViewById(R.id.qp);
        // The position tag is updated before setChecked because a listener left from the view's
        // previous binding is still attached at that moment; reading this new tag, it writes the
        // new item's own state back to it rather than changing another row.
        isSelected.setTag(Integer.valueOf(position));
        if (item.isSelected()) {
            isSelected.setChecked(true);
        } else {
            isSelected.setChecked(false);
        }
        isSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton isSelected, boolean checked) {
                int pos = ((Integer) isSelected.getTag()).intValue();
                AppItem item = getItem2(pos);
                item.setSelected(checked);
            }
        });

        return convertView;
    }
}
