/*
 * Shows a junk entry's details from a TreeNode whose data is a JunkInfo: its label, its size, a
 * count of related package names and a collapsible list of those names. onCreate always starts the
 * list collapsed. Tapping the ta header flips the expanded flag, the arrow drawable and the list's
 * visibility together. The confirm button forwards entry, index and count unchanged to the
 * DetailActionListener when one is set, then closes; cancel only closes.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.DrawableLoader;

public final class FileDetailDialog2 extends Dialog implements View.OnClickListener {

    /**
     * Package-private and may stay null; onClick checks it before use.
     */
    DetailActionListener listener;
    private ImageView toggleIcon;
    private Context context;
    private TreeNode entry;
    /**
     * The index and count are never read by the dialog itself; they are only passed through to
     * onAction.
     */
    private int index = 0;
    private int count = 0;
    private boolean expanded = false;

    public FileDetailDialog2(Context context, TreeNode entry, int index, int count) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.entry = entry;
        this.context = context;
        this.index = index;
        this.count = count;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ci);

        // The node must carry a JunkInfo. For the sf count below, plural string fh is used when
        // there is more than one package name and fi otherwise: 3 names give fh with 3, while 1 or
        // 0 give fi.
        JunkInfo info = (JunkInfo) entry.getData();

        // Reset so that the flag matches the list, which starts hidden, each time the view is
        // built.
        expanded = false;

        ((TextView) (findViewById(R.id.t9))).setText(info.label);
        ((TextView) (findViewById(R.id.t_))).setText(getContext().getString(
                R.string.rx, Formatter.formatFileSize(getContext(), info.size)));
        ((TextView) (findViewById(R.id.sf))).setText(info.packageNames.size() > 1 ?
                getContext().getString(
                        R.string.fh, info.packageNames.size())
                : getContext().getString(
                R.string.fi, info.packageNames.size()));

        StringBuilder sb = new StringBuilder();
        // Each name is followed by a newline, so the text ends with one; an empty list yields
        // empty text.
        for (String packageName : info.packageNames) {
            sb.append(packageName+"\n");
        }

        ((TextView) (findViewById(R.id.sd))).setText(sb);

        findViewById(R.id.td).setVisibility(View.GONE);
        toggleIcon = (ImageView) findViewById(R.id.tc);

        // With no package names, the arrow is hidden and ta gets no listener, so the list can
        // never be expanded.
        if (info.packageNames.size() > 0) {
            toggleIcon.setImageDrawable(DrawableLoader.load(context, R.xml.x));
            findViewById(R.id.ta).setOnClickListener(this);
        } else {
            toggleIcon.setVisibility(View.GONE);
        }

        ((ButtonFlat) findViewById(R.id.ns)).setBackgroundColor(ApplicationEx.getPrefs(context).getInt(
                "color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
    }

    public void setListener(DetailActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.nr:
                dismiss();
                break;
            case R.id.ns:
                if (listener != null) {
                    listener.onAction(entry, index, count);
                }
                dismiss();
                break;
            case R.id.ta:
                // When expanded, the list collapses and the arrow switches to x; otherwise the
                // list shows and the arrow switches to w. The flag flips afterwards, so the next
                // tap reverses it.
                if (expanded) {
                    toggleIcon.setImageDrawable((DrawableLoader.load(context, R.xml.x)));
                    findViewById(R.id.td).setVisibility(View.GONE);
                } else {
                    toggleIcon.setImageDrawable((DrawableLoader.load(context, R.xml.w)));
                    findViewById(R.id.td).setVisibility(View.VISIBLE);
                }
                expanded = !expanded;
                break;
        }
    }
}
