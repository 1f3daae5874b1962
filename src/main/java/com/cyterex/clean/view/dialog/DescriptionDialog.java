/*
 * Shows a description text for either an app or a tree entry and lets the user confirm it. The
 * constructor used sets itemMode. itemMode decides both the text that onCreate shows and which
 * listener method the confirm button calls. That method receives the index and object the dialog
 * was built with.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.ButtonFlat;

public final class DescriptionDialog extends Dialog implements View.OnClickListener {
    private AppItem app;
    private Context context;
    private TreeNode item;
    private int index;
    private int position;
    /**
     * True only after the TreeNode constructor. It selects between the item/index pair and the
     * app/position pair everywhere else.
     */
    private boolean itemMode = false;

    private BeanIndexListener listener;


    /**
     * The index is kept as position, and index stays 0 in this mode.
     */
    public DescriptionDialog(Context context, int index, AppItem app) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.position = index;
        this.app = app;
        this.context = context;
        this.itemMode = false;
    }

    /**
     * The index is kept as index. The entry's data must be JunkInfo, since onCreate casts it.
     */
    public DescriptionDialog(Context context, int index, TreeNode item) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.index = index;
        this.item = item;
        this.context = context;
        this.itemMode = true;
    }


    public final void setListener(BeanIndexListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {

        switch (view.getId()) {
            case R.id.nr:
                dismiss();
                break;

            // Without a listener the confirm button only dismisses.
            case R.id.ns:
                if (listener != null) {
                    if (itemMode) {
                        listener.onItemAt(this.index, this.item);
                    } else {
                        listener.onBeanAt(this.position, this.app);
                    }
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
        setContentView(R.layout.c9);
        // This view receives the description body text.
        TextView sizeView = (TextView) findViewById(R.id.sb);
        ((TextView) findViewById(R.id.nm)).setText(R.string.fa);
        if (itemMode) {
            sizeView.setText(((JunkInfo) this.item.getData()).description);
        } else {
            // App mode shows the app's hint field as the description.
            sizeView.setText(this.app.hint);
        }
        ((ButtonFlat) findViewById(R.id.ns)).setBackgroundColor(ApplicationEx.getPrefs(this.context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
    }

}
