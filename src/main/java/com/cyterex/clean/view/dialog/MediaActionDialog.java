/*
 * A dialog for one junk entry backed by a PathNode. It shows the entry's label, a message built
 * around that label, its stored size and every path the node holds. It has three outcomes. Confirm
 * and the secondary button each report the node and its position through MediaActionListener and
 * then dismiss; cancel only dismisses. The confirm button takes the "color" preference tint.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.PathNode;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.DrawableLoader;

import java.util.Iterator;

public class MediaActionDialog extends Dialog implements View.OnClickListener {

    private PathNode item;
    private Context context;
    /**
     * Handed back to the listener unchanged; the dialog never reads it itself.
     */
    private int position = 0;
    MediaActionListener listener;

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.nr:
                dismiss();
                break;
            // Both action buttons dismiss after notifying the listener. Without a listener they
            // behave like cancel.
            case R.id.ns:
                if (listener != null) {
                    listener.onConfirm(item, position);
                }
                dismiss();
                break;
            case R.id.t5:
                if (listener != null) {
                    listener.onSecondary(item, position);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The TreeNode must be a PathNode, because the cast happens here in the constructor. Its data
     * must also be a JunkInfo for onCreate.
     */
    public MediaActionDialog(Context context, TreeNode treeNode, int pos) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        item = (PathNode) treeNode;
        position = pos;
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cj);
        ((TextView) findViewById(R.id.nm)).setText(((JunkInfo) item.getData()).label);
        ((TextView) findViewById(R.id.sb)).setText(Html.fromHtml(getContext().getString(R.string.q0, ((JunkInfo) item.getData()).label)));
        ((TextView) findViewById(R.id.t0)).setText(getContext().getString(R.string.rx, FileSizeFormatter.formatSizeOrZero(((JunkInfo) item.getData()).size)));
        TextView resultTextView = (TextView) findViewById(R.id.sd);
        StringBuilder result = new StringBuilder();
        // The raw iterator's elements are cast to String and joined one per line, with a newline
        // after the last.
        Iterator pathIterator = item.getPaths().iterator();
        while (pathIterator.hasNext()) {
            result.append((String) pathIterator.next() + "\n");
        }
        resultTextView.setText(result);
        ((ButtonFlat) findViewById(R.id.ns)).setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        findViewById(R.id.ns).setOnClickListener(this);
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.t5).setOnClickListener(this);
        // If loading the icon drawable fails, the error is ignored so the dialog still opens.
        try {
            ((ImageView) findViewById(R.id.t4)).setBackgroundDrawable(DrawableLoader.load(context, R.xml.h));
        } catch (Exception ignored) {
        }
    }

    /**
     * The listener is read at click time, so setting it after show still takes effect for later
     * clicks.
     */
    public final void setListener(MediaActionListener actionListener) {
        listener = actionListener;
    }


}
