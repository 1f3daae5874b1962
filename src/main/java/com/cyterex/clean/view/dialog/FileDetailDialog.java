/*
 * Shows the details of one junk entry held in a TreeNode: its label, its formatted size, and a
 * collapsible list of the package names tied to it. A header row toggles the list and swaps the
 * arrow drawable, with the expanded flag tracking which state is shown. The confirm button reports
 * the node and its group and child positions through FileDetailListener. Either button dismisses
 * the dialog.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.entry.JunkInfo;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.DrawableLoader;

import java.util.Iterator;

public class FileDetailDialog extends Dialog implements View.OnClickListener {
    FileDetailListener listener;

    private ImageView imageView;
    private TreeNode item;
    private Context context;
    private int groupIndex = 0;
    private int childIndex = 0;
    /**
     * Reset to false in onCreate, which matches the list starting as GONE with the collapsed
     * drawable.
     */
    private boolean expanded = false;


    /**
     * The window background is made transparent so only the inflated layout draws one. The
     * positions are only stored to be passed back unchanged. The node's data must be a JunkInfo,
     * because onCreate casts it.
     */
    public FileDetailDialog(Context context, TreeNode treeNode, int groupIndex, int childIndex) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        item = treeNode;
        this.context = context;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }

    public final void setListener(FileDetailListener fileDetailListener) {
        listener = fileDetailListener;
    }

    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.nr:
                dismiss();
                break;
            case R.id.ns:
                if (listener != null) {
                    listener.onDetailAction(item, groupIndex, childIndex);
                }
                dismiss();
                break;
            // This branch is reached only when packageNames is non-empty, because the header gets
            // a listener only then. Each tap flips between showing and hiding the list, along with
            // the matching drawable.
            case R.id.ta:
                if (expanded) {
                    imageView.setImageDrawable(DrawableLoader.load(context, R.xml.x));
                    findViewById(R.id.td).setVisibility(View.GONE);
                } else {
                    imageView.setImageDrawable(DrawableLoader.load(context, R.xml.w));
                    findViewById(R.id.td).setVisibility(View.VISIBLE);
                }
                expanded = !expanded;
                break;
            default:
                break;

        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ci);

        JunkInfo junkInfo = (JunkInfo) item.getData();
        expanded = false;
        ((TextView) findViewById(R.id.t9)).setText(junkInfo.label);
        ((TextView) findViewById(R.id.t_)).setText(getContext().getString(R.string.rx, Formatter.formatFileSize(getContext(), junkInfo.size)));
        TextView textView = (TextView) findViewById(R.id.sf);
        // If loading the icon throws, the error is swallowed and the icon is left without that
        // background.
        try {
            ((ImageView) findViewById(R.id.se)).setBackgroundDrawable(DrawableLoader.load(context, R.xml.f));
        } catch (Exception ex) {
        }
        // Picks the resource by count: more than one package uses one string, while one or zero
        // uses the other, so 0 gets the singular form.
        textView.setText(junkInfo.packageNames.size() > 1 ? getContext().getString(R.string.fh, junkInfo.packageNames.size()) : getContext().getString(R.string.fi, junkInfo.packageNames.size()));
        StringBuilder stringBuilder = new StringBuilder();
        Iterator packagename_it = junkInfo.packageNames.iterator();

        // Each name is followed by a newline, including the last one.
        while (packagename_it.hasNext()) {
            stringBuilder.append(packagename_it.next() + "\n");
        }

        ((TextView) findViewById(R.id.sd)).setText(stringBuilder);
        findViewById(R.id.td).setVisibility(View.GONE);
        imageView = (ImageView) findViewById(R.id.tc);
        // With no package names, the arrow is hidden and the header gets no click listener, so an
        // empty list can never be expanded.
        if (junkInfo.packageNames.size() > 0) {
            imageView.setImageDrawable(DrawableLoader.load(context, R.xml.x));
            findViewById(R.id.ta).setOnClickListener(this);
        } else {
            imageView.setVisibility(View.GONE);
        }
        ((ButtonFlat) findViewById(R.id.ns)).setBackgroundColor(ApplicationEx.getPrefs(context).getInt("color", 0));
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
    }
}
