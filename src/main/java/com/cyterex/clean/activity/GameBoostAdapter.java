/*
 * Adapts a list of AppItem games for GameBoostListActivity, drawing each row's icon from the
 * PackageManager and its label from the item's version text. Icons are loaded lazily and cached on
 * the AppItem, so a successful lookup is not repeated. Every row's button shares one click
 * listener, which finds its AppItem through the tag that getView sets on the button.
 */
package com.cyterex.clean.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;

import java.util.List;

/**
 * Lists games. Each row's button passes that game's package to addBoostGame and toasts its
 * version.
 */
final class GameBoostAdapter extends BaseAdapter {
    private Context context;
    private List<AppItem> games;
    private View.OnClickListener clickListener;
    final GameBoostListActivity activity;

    public GameBoostAdapter(GameBoostListActivity activity, Context context,
                            ListView listView, List<AppItem> list) {
        this.activity = activity;
        // Created once and shared by all rows; it works only because getView tags each button with
        // its current item before the row is shown.
        this.clickListener = new View.OnClickListener() {
            public final void onClick(View v) {
                final AppItem item = (AppItem) v.getTag();

                GameBoostAdapter.this.activity.addBoostGame(item.message);
                // Shown through the application instance rather than the activity context.
                Toast.makeText(ApplicationEx.getInstance(), GameBoostAdapter.this.activity.getString(R.string.br, item.version),
                        Toast.LENGTH_SHORT).show();

            }
        };
        this.context = context;
        this.games = list;
    }

    /**
     * Returns null when the package cannot be found or any other lookup error occurs; the
     * exception is printed, not rethrown. GET_UNINSTALLED_PACKAGES lets the lookup also match
     * packages uninstalled with their data kept.
     */
    protected final Drawable loadAppIcon(String packageName) {
        Drawable drawable = null;
        try {
            PackageManager pm = this.context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfo != null) {
                drawable = appInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public final int getCount() {
        // The list must be non-null; unlike the custom-list adapters there is no empty fallback.
        return this.games.size();
    }

    public final Object getItem(int position) {
        return this.games.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView,
                              ViewGroup parent) {
        GameBoostViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row gets layout parameters
            // suited to the parent's type.
            convertView = this.activity.getLayoutInflater().inflate(
                    R.layout.ds, parent, false);
            holder = new GameBoostViewHolder();
            holder.container = (LinearLayout) convertView
                    .findViewById(R.id.yb);
            holder.icon = (ImageView) convertView.findViewById(R.id.y6);
            holder.removeButton = (ImageView) convertView
                    .findViewById(R.id.yc);
            holder.nameText = (TextView) convertView.findViewById(R.id.y9);
            convertView.setTag(holder);
        } else {
            holder = (GameBoostViewHolder) convertView.getTag();
        }
        AppItem item = this.games.get(position);
        if (item == null) {
            try {
                holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            } catch (Exception e) {
                holder.icon
                        .setImageResource(android.R.drawable.sym_def_app_icon);
            }
        } else {
            // A found icon is stored on the item, so later binds skip the PackageManager; a failed
            // lookup leaves null and is retried on each bind.
            if (item.icon == null) {
                item.icon = loadAppIcon(item.getMessage());
            }

            if (item.icon != null) {
                holder.icon
                        .setImageDrawable(item.icon);
            } else {
                // Falls back to the platform's default app icon when no icon could be loaded.
                holder.icon
                        .setImageResource(android.R.drawable.sym_def_app_icon);
            }
        }
        holder.nameText.setText(item.getVersion());
        // The shared listener is reattached and the tag replaced on every bind, so a recycled
        // row's button points at the item now shown.
        holder.removeButton.setOnClickListener(this.clickListener);

        holder.removeButton.setTag(item);
        return convertView;
    }


    /**
     * Caches the row's views after the first lookup; kept in the row's tag.
     */
    final class GameBoostViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView nameText;
        ImageView removeButton;
    }
}
