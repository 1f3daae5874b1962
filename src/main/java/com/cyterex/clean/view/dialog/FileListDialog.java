/*
 * Lists the strings in a junk entry's extensions list, treating them as file paths. It shows their
 * combined size read from disk and their count, and lets the user confirm an action on the entry.
 * Confirming calls FileListListener with the node and its group and child positions, and either
 * button dismisses the dialog.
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

public final class FileListDialog extends Dialog implements View.OnClickListener {
    FileListListener listener;

    private TreeNode item;
    private Context context;
    private int groupIndex = 0;
    private int childIndex = 0;


    /**
     * The node's data must be a JunkInfo, which onCreate casts. The two positions are only handed
     * back to the listener.
     */
    public FileListDialog(Context context, TreeNode treeNode, int groupIndex, int childIndex) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        item = treeNode;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
        this.context = context;
    }

    public final void setListener(FileListListener fileListListener) {
        listener = fileListListener;
    }

    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.nr:
                dismiss();
                break;
            case R.id.ns:
                // The listener is optional; without one, the confirm button only closes the
                // dialog.
                if (listener != null) {
                    listener.onListAction(item, groupIndex, childIndex);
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
        JunkInfo junkInfo = (JunkInfo) item.getData();

        long s = 0;
        StringBuilder resultBuilder = new StringBuilder();

        // Sizes are read with File.length when the dialog opens, and a file that does not exist
        // counts as 0. Example: files of 1,024 and 2,048 bytes total 3,072.
        for (String str : junkInfo.extensions) {
            File newFile = new File(str);
            s += newFile.length();
            resultBuilder.append(str + "\n");
        }

        TextView file_size_text = ((TextView) findViewById(R.id.t0));
        // Html.fromHtml lets the string resource put markup around the formatted size.
        file_size_text.setText(Html.fromHtml(getContext().getString(R.string.ry, FileSizeFormatter.formatSizeOrZero(s))));
        ((TextView) findViewById(R.id.sd)).setText(resultBuilder);
        ((TextView) findViewById(R.id.t8)).setText(Html.fromHtml(getContext().getString(R.string.fj, getContext().getString(R.string.i3, String.valueOf(junkInfo.extensions.size())))));
        ((TextView) findViewById(R.id.t7)).setText(Html.fromHtml(getContext().getString(R.string.mc, getContext().getString(R.string.t3))));
        ((TextView) findViewById(R.id.nm)).setText(junkInfo.label);
        // Tinted with the stored "color" preference, or 0 when it is unset.
        findViewById(R.id.ns).setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
    }
}
