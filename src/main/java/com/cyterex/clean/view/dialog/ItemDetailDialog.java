/*
 * Shows one cache group with its icon, name, size and a list of up to 50 file names, then reports
 * whether the user accepted or rejected it. onCreate builds the view from the FileGroup's JunkInfo
 * key and the JunkItem's fields. Each action button forwards the entry, the group and the caller's
 * index to the listener before dismissing.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.FileGroup;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.JunkItem;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.DrawableLoader;

public final class ItemDetailDialog extends Dialog implements View.OnClickListener {
    /**
     * Cap on how many file names are listed.
     */
    private int maxItems = 50;
    private FileGroup cacheItem;
    private JunkItem cacheGroup;
    private int position = 0;
    private Context context;

    private ItemDecisionListener listener;

    /**
     * position is the caller's index for this group, passed back unchanged in both callbacks.
     */
    public ItemDetailDialog(Context context, FileGroup cacheItem, JunkItem cacheGroup, int position) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.cacheItem = cacheItem;
        this.cacheGroup = cacheGroup;
        this.position = position;
        this.context = context;
    }


    public final void setListener(ItemDecisionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.nr:
                dismiss();
                break;

            case R.id.ns:
                if (listener != null) {
                    listener.onItemRejected(cacheItem, cacheGroup, this.position);
                }
                dismiss();
                break;

            case R.id.t5:
                if (listener != null) {
                    listener.onItemAccepted(cacheItem, cacheGroup, this.position);
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cg);
        ImageView imageView = (ImageView) findViewById(R.id.t6);
        // The icon is looked up by the entry's key. A null result falls back to the platform's
        // default app icon.
        Drawable drawable = DensityUtil.getAppIcon(this.getContext(), ((JunkInfo) cacheItem.getData()).key);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        ((TextView) findViewById(R.id.nm)).setText(cacheGroup.name);
        ((TextView) findViewById(R.id.t0)).setText(getContext().getString(R.string.rx, FileSizeFormatter.formatSizeOrZero(cacheGroup.size)));
        TextView checkbox = (TextView) findViewById(R.id.sd);
        checkbox.setVisibility(View.VISIBLE);
        // Only the first maxItems names are read, and null ones are skipped without being
        // replaced. For example, 80 names with 3 nulls among the first 50 yield 47 lines.
        int count = cacheGroup.names.size();
        int max = this.maxItems;
        if (count > max) {
            count = max;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String name = cacheGroup.names.get(i);
            if (name != null) {
                sb.append(name + "\n");
            }
        }
        // The joined names, each ending in "\n", fill the format string's argument.
        checkbox.setText(getContext().getString(R.string.c0, sb));

        findViewById(R.id.ns).setBackgroundColor(ApplicationEx.getPrefs(this.context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
        findViewById(R.id.t5).setOnClickListener(this);
        // A failure while loading t4's drawable is ignored. It comes after the listener setup, so
        // the buttons work either way.
        try {
            findViewById(R.id.t4).setBackgroundDrawable(DrawableLoader.load(this.context, R.xml.h));
        } catch (Exception e) {}
    }
}
