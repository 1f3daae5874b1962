/*
 * Shows a log entry's file paths, their count and their summed size in a styled dialog. The
 * constructor keeps the tree node and its group and child indices. onCreate reads the JunkInfo
 * from the node to fill the views. The clean button hands the node and indices back through the
 * listener, and both buttons dismiss the dialog.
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
import com.cyterex.util.FileSizeFormatter;

import java.io.File;

/**
 * Lists a log entry's files (JunkInfo.keywords) and their combined size. Confirming passes the
 * node and indices to the listener, then dismisses.
 */
public final class LogFolderDialog extends Dialog implements View.OnClickListener {
    private LogFolderListener listener;
    private TreeNode item;
    private Context context;
    private int groupIndex = 0;
    private int childIndex = 0;

    public LogFolderDialog(Context context, TreeNode treeNode, int groupIndex, int childIndex) {
        super(context, R.style.ex);
        // Clearing the window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = treeNode;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.context = context;
    }

    public final void setListener(LogFolderListener listener) {
        this.listener = listener;
    }

    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.nr:
                dismiss();
                break;
            // The listener is optional. The dialog closes whether or not the clean is reported.
            case R.id.ns:
                if (listener != null) {
                    listener.onClean(item, groupIndex, childIndex);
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
        // The node's data must be a JunkInfo, or this cast throws.
        JunkInfo junkInfo = (JunkInfo) item.getData();

        long s = 0;
        StringBuilder resultBuilder = new StringBuilder();
        for (String str : junkInfo.keywords) {
            // File.length returns 0 for a path that does not exist, so missing files add nothing
            // to the total.
            s += new File(str).length();
            // Each path goes on its own line, and the text ends with a trailing newline.
            resultBuilder.append(str + "\n");
        }

        ((TextView) findViewById(R.id.t0)).setText(Html.fromHtml(getContext().getString(R.string.ry, FileSizeFormatter.formatSizeOrZero(s))));
        ((TextView) findViewById(R.id.sd)).setText(resultBuilder);
        ((TextView) findViewById(R.id.t8)).setText(Html.fromHtml(getContext().getString(R.string.fj, getContext().getString(R.string.i3, String.valueOf(junkInfo.keywords.size())))));
        ((TextView) findViewById(R.id.t7)).setText(Html.fromHtml(getContext().getString(R.string.mc, getContext().getString(R.string.l_))));
        ((TextView) findViewById(R.id.nm)).setText(junkInfo.label);
        // The confirm button takes its background from the stored "color" preference.
        findViewById(R.id.ns).setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
    }
}
