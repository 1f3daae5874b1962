/*
 * Builds the app-lock list and changes it. loadApps asks the package manager for every launcher
 * activity and makes one row per package. Each row is marked locked if its package is in the
 * stored locked set, and the rows are sorted by label. toggle flips one row, writes the changed
 * set back to the app-lock preferences, tells the listener, and asks the lock service to restart.
 * getView draws each row's check box from that row's locked flag.
 */
package com.cyterex.clean.locker.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.locker.list.AppLockManager;
import com.cyterex.clean.locker.service.AppLockService;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launcher apps with a check box each; toggling one locks or unlocks it, stores the locked
 * set and makes the lock service reload it.
 */
public class LockedAppAdapter extends BaseAdapter {

    private final Context context;
    private final List<LockedApp> apps = new ArrayList<LockedApp>();
    private LockStateListener listener;

    /**
     * @param type unused (callers pass -1)
     */
    public LockedAppAdapter(Context context, int type) {
        this.context = context;
    }

    /**
     * Loads every app with a launcher activity but this one, sorted by label.
     */
    public void loadApps() {
        PackageManager pm = context.getPackageManager();
        // getLockedApps returns a copy, so this set can be changed without touching the
        // preference's own instance.
        Set<String> locked = AppLockManager.getLockedApps(context);
        Set<String> seen = new HashSet<String>();
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        apps.clear();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            // seen.add returns false for a package that is already listed, so an app with several
            // launcher activities appears once, with the label and icon of its first activity.
            // This app is skipped, so it can never lock itself.
            if (pkg.equals(context.getPackageName()) || !seen.add(pkg)) {
                continue;
            }
            CharSequence label = info.loadLabel(pm);
            apps.add(new LockedApp(pkg, label == null ? pkg : label.toString(), info.loadIcon(pm),
                    locked.contains(pkg)));
        }
        // A Collator for the default locale sorts labels the way users read them, ignoring case.
        // String.compareTo would put "Zoom" before "alarm" because capitals come first; the
        // Collator puts "alarm" first.
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<LockedApp>() {
            @Override
            public int compare(LockedApp a, LockedApp b) {
                return collator.compare(a.label, b.label);
            }
        });
        notifyDataSetChanged();
    }

    public void setLockStateListener(LockStateListener listener) {
        this.listener = listener;
    }

    public void toggle(LockedApp app) {
        app.locked = !app.locked;
        // The set is read again from the preferences rather than built from the rows, so locked
        // packages that have no row here are kept.
        Set<String> locked = AppLockManager.getLockedApps(context);
        if (app.locked) {
            locked.add(app.packageName);
        } else {
            locked.remove(app.packageName);
        }
        // apply writes to disk in the background, but the preferences in memory change at once, so
        // the next getLockedApps already sees this toggle.
        AppLockManager.getPreferences(context).edit().putStringSet(AppLockManager.KEY_LOCKED_APPS, locked).apply();
        if (listener != null) {
            listener.onLockToggled(app.locked);
        }
        // The service restarts so it reloads the new set; without this it would keep guarding the
        // old one.
        AppLockService.requestRestart(context.getApplicationContext());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public LockedApp getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever loadApps reorders or refills the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.locked_app_item, parent, false);
        }
        LockedApp app = getItem(position);
        ((ImageView) convertView.findViewById(R.id.locked_app_icon)).setImageDrawable(app.icon);
        ((TextView) convertView.findViewById(R.id.locked_app_label)).setText(app.label);
        ((CheckBox) convertView.findViewById(R.id.qz)).setChecked(app.locked);
        return convertView;
    }
}
