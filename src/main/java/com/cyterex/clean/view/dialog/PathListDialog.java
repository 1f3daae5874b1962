/*
 * Lists up to 50 paths of a junk entry and lets the user confirm, passing the entry and its index
 * back to the listener. The constructor fetches the path list from the entry's JunkInfo data, and
 * onCreate renders it.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.ButtonFlat;

import java.util.List;

public class PathListDialog extends Dialog implements View.OnClickListener {
    /**
     * Caller's index, returned unchanged in onIndexedItem.
     */
    private int position = 0;
    private TreeNode item;
    private Context context;
    private List<String> paths;
    private IndexedItemListener listener;

    public PathListDialog(Context context, int index, TreeNode item) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;
        // The paths are read at construction, so the data must already be JunkInfo here or the
        // cast throws.
        this.paths = ((JunkInfo)this.item.getData()).getPaths();
        this.position = index;
        this.context = context;
    }

    public void setListener(IndexedItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nr:
                dismiss();
                break;

            // Without a listener the confirm button only closes the dialog.
            case R.id.ns:
                if (listener != null) {
                    listener.onIndexedItem(this.position, this.item);
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c8);
        TextView sizeView = (TextView) findViewById(R.id.sb);
        ((TextView) findViewById(R.id.nm)).setText(R.string.e0);
        // At most 50 paths are shown, and nulls among them are skipped. For example, 60 paths with
        // 2 nulls in the first 50 give 48 lines, each ending in "\n".
        int count = paths.size();
        int max = 50;
        if (count > max) {
            count = max;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (paths.get(i) != null)
                sb.append(paths.get(i) + "\n");
        }
        sizeView.setText(sb);
        ((ButtonFlat) findViewById(R.id.ns)).setBackgroundColor(ApplicationEx.getPrefs(this.context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
    }

}
