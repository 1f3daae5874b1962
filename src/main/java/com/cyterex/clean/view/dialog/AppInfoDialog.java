/*
 * Shows one package's details taken from a TreeNode whose data is an AppInfo: icon, name,
 * formatted size, APK info, last-update date and path. The constructor only stores the node and
 * context, and onCreate reads the AppInfo back to fill every view. The confirm button hands the
 * AppInfo path to the PathSelectListener given through setListener, when one is set, and then
 * closes. The other button only closes, so the listener must be set before the user taps for the
 * path to go anywhere.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppInfo;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.ApkUtils;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileSizeFormatter;

public final class AppInfoDialog extends Dialog implements View.OnClickListener {

    private TreeNode entry = null;
    private int position = 0;
    private PathSelectListener listener = null;
    private Context context;

    public AppInfoDialog(Context context, int position, TreeNode entry) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.entry = entry;
        this.position = position;
        this.context = context;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every lookup below casts entry.getData() to AppInfo, so the node passed to the
        // constructor must carry an AppInfo or onCreate throws a ClassCastException.
        setContentView(R.layout.cc);

        ((ImageView) findViewById(R.id.ql)).setImageDrawable((DensityUtil.loadIcon(context, (
                (AppInfo) entry.getData()).path)));
        ((TextView) (findViewById(R.id.nm))).setText((
                (AppInfo) entry.getData()).appName);
        ((TextView) (findViewById(R.id.t0))).setText(context.getString(
                R.string.rx, FileSizeFormatter.formatSizeOrZero(((AppInfo) entry.getData()).size)));
        ((TextView) (findViewById(R.id.t1))).setText(context.getString(
                R.string.ug, ApkUtils.getApkInfo(context,
                        (((AppInfo) entry.getData()).path))));
        ((TextView) (findViewById(R.id.t2)))
                .setText(context.getString(R.string.b5,
                        DensityUtil.formatDate(((AppInfo) entry.getData()).lastUpdated)));
        ((TextView) (findViewById(R.id.sd))).setText(context.getString(
                R.string.b8, (((AppInfo) entry.getData()).path)));

        findViewById(R.id.nr).setOnClickListener(this);
        ButtonFlat button = (ButtonFlat) findViewById(R.id.ns);
        (button).setOnClickListener(this);
        // The button color below comes from the "color" preference and falls back to 0, a fully
        // transparent ARGB value, when none is stored.
        button.setText(context.getString((R.string.c3)));
        (button).setBackgroundColor(ApplicationEx.getPrefs(context)
                .getInt("color", 0));
    }

    public void setListener(PathSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.nr:
                dismiss();
                break;
            case R.id.ns:
                // With no listener set, the confirm button behaves like cancel and only closes the
                // dialog.
                if (listener != null) {
                    listener.onSelect((((AppInfo) entry.getData()).path));
                }
                dismiss();
                break;
        }
    }
}
