/*
 * Shows a junk entry that spans several folders: its label, the combined size of all its folders,
 * the folder list and a count of the folders. onCreate computes the totals from the entry's
 * include paths. The confirm button returns the entry with the group and child indexes the dialog
 * was opened with.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.DeviceInfo;
import com.cyterex.util.FileSizeFormatter;

import java.io.File;

public final class FileListDialog2 extends Dialog implements View.OnClickListener {
    private TreeNode item;
    /**
     * Group and child positions given by the caller, passed back unchanged to onItemCounted.
     */
    private int childIndex = 0;
    private int groupIndex = 0;
    private Context context;

    ItemCountListener listener;

    public FileListDialog2(Context context, TreeNode item, int groupIndex, int childIndex) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.context = context;
    }

    public final void setListener(ItemCountListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // Confirm hands back the same node and indexes; cancel only closes the dialog.
        switch (view.getId()) {
            case R.id.nr:
                dismiss();
                break;

            case R.id.ns:
                if (listener != null) {
                    listener.onItemCounted(item, this.groupIndex, this.childIndex);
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
        setContentView(R.layout.ch);
        // The entry's data must be JunkInfo; any other type throws a ClassCastException here.
        JunkInfo info = (JunkInfo) this.item.getData();
        TextView sizeView = (TextView) findViewById(R.id.t0);
        String paths = "";
        // Running total. For example, folders sized 1024 and 2048 give 3072, and an empty include
        // list leaves 0 and an empty path text.
        long size = 0L;
        // Sizes are read from disk on the calling thread when the dialog is created: the content
        // of each folder, 0 for a missing one (the scanner sizes them the same way). Each path
        // line ends with "\n".
        for (String path : info.includePaths) {
            size += DeviceInfo.directorySize(new File(path));
            paths = paths + path + "\n";
        }

        // The formatted strings are parsed with Html.fromHtml, so any markup in the string
        // resources is rendered rather than shown as text.
        sizeView.setText(
                Html.fromHtml(getContext().getString(R.string.ry, FileSizeFormatter.formatSizeOrZero(size)))
        );

        ((TextView) findViewById(R.id.sd)).setText(paths);
        ((TextView) findViewById(R.id.t8)).setText(Html.fromHtml(
                getContext().getString(R.string.fj, getContext().getString(R.string.i3, Integer.valueOf(info.includePaths.size())))
        ));
        ((TextView) findViewById(R.id.t7)).setText(Html.fromHtml(
                getContext().getString(R.string.mc,
                        getContext().getString(R.string.i4)
                )
        ));

        ((TextView) findViewById(R.id.nm)).setText(info.label);
        ((ButtonFlat) findViewById(R.id.ns)).setBackgroundColor(ApplicationEx.getPrefs(this.context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);


    }
}
