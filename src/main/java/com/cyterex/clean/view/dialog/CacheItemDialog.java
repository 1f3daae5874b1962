/*
 * Shows one cache entry with its icon, name and size, plus its owner for non-app caches, and
 * reports which of two action buttons the user pressed. The data of the FileGroup decides the
 * layout. For app caches, the owner line, the t5 action button and the t4 image are hidden,
 * leaving only the close button and the ns button. Each action click forwards the entry, its group
 * and the index given at construction to the listener, then dismisses.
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
import com.cyterex.clean.model.entry.CacheType;
import com.cyterex.clean.model.entry.FileGroup;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.JunkItem;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.DrawableLoader;

public class CacheItemDialog extends Dialog implements View.OnClickListener {
    private FileGroup cacheItem;
    private JunkItem cacheGroup;
    /**
     * Caller's index, returned unchanged in each callback so the caller can locate the entry.
     */
    private int position = 0;
    private Context context;
    CacheActionListener listener;

    /**
     * cacheItem must carry JunkInfo data, because onCreate casts it.
     */
    public CacheItemDialog(Context context, FileGroup cacheItem, JunkItem cacheGroup, int index) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.cacheItem = cacheItem;
        this.cacheGroup = cacheGroup;
        this.position = index;
        this.context = context;
    }


    public final void setListener(CacheActionListener listener) {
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
                    listener.onSecondaryAction(cacheItem, cacheGroup, this.position);
                }
                dismiss();
                break;

            case R.id.t5:
                if (listener != null) {
                    listener.onPrimaryAction(cacheItem, cacheGroup, this.position);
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
        setContentView(R.layout.cf);
        ImageView imageView = (ImageView) findViewById(R.id.t6);
        // App caches look up the icon by the group's path, and other types by the entry's key. A
        // null result falls back to the platform's default app icon.
        Drawable drawable = ((JunkInfo) cacheItem.getData()).cacheType == CacheType.AppCache ?
                DensityUtil.getAppIcon(this.getContext(), cacheGroup.path) :
                DensityUtil.getAppIcon(this.getContext(), ((JunkInfo) cacheItem.getData()).key);

        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        ((TextView) findViewById(R.id.nm)).setText(cacheGroup.name);
        ((TextView) findViewById(R.id.t0)).setText(getContext().getString(R.string.rx, FileSizeFormatter.formatSizeOrZero(cacheGroup.size)));

        TextView sizeView = (TextView) findViewById(R.id.sd);
        TextView primaryButton = (TextView) findViewById(R.id.t5);
        // For app caches the t5 button is hidden, so onPrimaryAction can fire only for other cache
        // types.
        if (((JunkInfo) cacheItem.getData()).cacheType == CacheType.AppCache) {
            sizeView.setVisibility(View.GONE);
            primaryButton.setVisibility(View.GONE);
            findViewById(R.id.t4).setVisibility(View.GONE);
        } else {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(getContext().getString(R.string.c0, cacheGroup.owner));
            // A failure while loading the drawable is ignored, leaving t4 without that background.
            // The rest of the setup still runs.
            try {
                ((ImageView) findViewById(R.id.t4)).setBackgroundDrawable(DrawableLoader.load(this.context, R.xml.h));
            } catch (Exception e) {}
        }


        ((ButtonFlat) findViewById(R.id.ns)).setBackgroundColor(ApplicationEx.getPrefs(this.context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
        findViewById(R.id.t5).setOnClickListener(this);
    }
}
