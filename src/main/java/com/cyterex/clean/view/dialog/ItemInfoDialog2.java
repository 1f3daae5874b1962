/*
 * Shows one junk entry's label, size and package name with two action buttons, and tells the
 * listener which one was pressed. Unlike the cache dialogs, ns here calls onPrimaryAction and t5
 * calls onSecondaryAction. Each call passes the entry and the group and child indexes the dialog
 * was built with, then dismisses.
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
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.DrawableLoader;

public final class ItemInfoDialog2 extends Dialog implements View.OnClickListener {
    private TreeNode item;
    /**
     * Group and child positions from the caller, passed back unchanged in both callbacks.
     */
    private int groupIndex;
    private int childIndex;
    private Context context;

    ItemActionListener listener;

    /**
     * item must carry JunkInfo data, though nothing is read from it until onCreate.
     */
    public ItemInfoDialog2(Context context, TreeNode item, int groupIndex, int childIndex) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.context = context;
    }

    public final void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.nr:
                dismiss();
                break;

            // With no listener set, both action buttons simply close the dialog.
            case R.id.ns:
                if (listener != null) {
                    listener.onPrimaryAction(item, groupIndex, childIndex);
                }
                dismiss();
                break;

            case R.id.t5:
                if (listener != null) {
                    listener.onSecondaryAction(item, groupIndex, childIndex);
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
        // All text comes from the entry's JunkInfo data; any other data type throws a
        // ClassCastException below.
        setContentView(R.layout.ce);
        ((TextView) findViewById(R.id.nm)).setText(((JunkInfo) item.getData()).label);
        ((TextView) findViewById(R.id.t0)).setText(getContext().getString(R.string.rx, FileSizeFormatter.formatSizeOrZero(((JunkInfo) item.getData()).size)));
        ((TextView) findViewById(R.id.sd)).setText(getContext().getString(R.string.c0, ((JunkInfo) item.getData()).packageName));
        ((TextView)findViewById(R.id.t5)).setText(R.string.jz);
        // A failure while loading t4's drawable is ignored, so the button color and click
        // listeners below are still set.
        try {
            ((ImageView) findViewById(R.id.t4)).setBackgroundDrawable(DrawableLoader.load(this.context, R.xml.h));
        } catch (Exception e) {}
        ((ButtonFlat) findViewById(R.id.ns)).setBackgroundColor(ApplicationEx.getPrefs(this.context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
        findViewById(R.id.t5).setOnClickListener(this);
    }


}
