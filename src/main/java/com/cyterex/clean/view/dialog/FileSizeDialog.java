/*
 * Shows a junk entry's stored size and its package name, and asks for confirmation. Confirming
 * reports the node and its group and child positions through FileSizeListener, and either button
 * dismisses the dialog.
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
import com.cyterex.util.FileSizeFormatter;

public final class FileSizeDialog extends Dialog implements View.OnClickListener {
    FileSizeListener listener;

    private TreeNode item;
    private Context context;
    private int groupIndex = 0;
    private int childIndex = 0;


    public FileSizeDialog(Context context, TreeNode treeNode, int groupIndex, int childIndex) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        item = treeNode;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.context = context;
    }

    public final void setListener(FileSizeListener fileSizeListener) {
        listener = fileSizeListener;
    }

    @Override
    public final void onClick(View v) {
        // Ids other than the two buttons are ignored, and the dialog stays open.
        switch (v.getId()) {
            case R.id.nr:
                dismiss();
                break;
            case R.id.ns:
                if (listener != null) {
                    listener.onSizeAction(item, groupIndex, childIndex);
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
        setContentView(R.layout.ck);
        // The node's data must be a JunkInfo, or this cast throws. The size shown comes from the
        // entry's size field rather than being summed from files on disk.
        JunkInfo junkInfo = (JunkInfo) item.getData();
        ((TextView) findViewById(R.id.t0)).setText(getContext().getString(R.string.rx, FileSizeFormatter.formatSizeOrZero(junkInfo.size)));
        ((TextView) findViewById(R.id.sd)).setText(getContext().getString(R.string.c0, junkInfo.packageName));
        ((ButtonFlat) findViewById(R.id.ns)).setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
    }
}
