/*
 * Shows details of one APK entry from a tree node whose data must be an AppItem, and offers four
 * actions. Clicking cancel closes it; clicking clean hands the node to the ItemChosenListener,
 * closes and logs an analytics event; the install view opens the file's path with the
 * package-archive MIME type; share passes the path to ShareUtil and leaves the dialog open. The
 * node and activity are set in the constructor and the listener by setListener, all before
 * onCreate reads them.
 */
package com.cyterex.clean.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.DrawableLoader;
import com.cyterex.util.share.ShareUtil;

import java.io.File;

public class ApkFileDetailDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private TreeNode file;
    private ItemChosenListener listener;

    public ApkFileDetailDialog(Activity activity, TreeNode file) {
        super(activity, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.file = file;
        this.activity = activity;
    }

    /**
     * Optional; when null, the clean button only closes the dialog.
     */
    public final void setListener(ItemChosenListener chosenlistener) {
        listener = chosenlistener;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.nr:
                dismiss();
                break;

            case R.id.ns:
                if(listener != null){
                    listener.onItemChosen(file);
                }
                dismiss();
                Analytics.getInstance().logButtonClick("ApkFile-DetailClean");
                break;

            case R.id.sf:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Builds a file Uri from the item's path so the system picks an app that handles
                // the package-archive MIME type.
                intent.setDataAndType(Uri.fromFile(new File(((AppItem) file.getData()).getPath())), "application/vnd.android.package-archive");
                getContext().startActivity(intent);
                dismiss();
                Analytics.getInstance().logButtonClick("ApkFile-DetailInstall");
                break;

            case R.id.sh:
                // Unlike the other actions this one does not dismiss, so the user returns to the
                // dialog after sharing.
                ShareUtil.share(activity,((AppItem) file.getData()).getPath());
                Analytics.getInstance().logButtonClick("ApkFile-DetailShare");
                break;
        }

    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.c4);

        ((ImageView) findViewById(R.id.ql)).setImageDrawable(DensityUtil.loadIcon(getContext(), ((AppItem) file.getData()).getPath()));
        ((TextView) findViewById(R.id.sc)).setText(getContext().getString(R.string.c1, DensityUtil.formatDate(((AppItem) file.getData()).getCacheSize())));
        ((TextView) findViewById(R.id.l7)).setText(((AppItem) file.getData()).getVersion());
        ((TextView) findViewById(R.id.sd)).setText(getContext().getString(R.string.c0, ((AppItem) file.getData()).getPath()));

        TextView textview = (TextView) findViewById(R.id.sf);
        try {
            // If the drawable fails to load, the exception is swallowed and the image keeps its
            // layout background.
            android.graphics.drawable.Drawable drawable = DrawableLoader.load(activity, R.xml.e);
            ((ImageView) findViewById(R.id.se)).setBackgroundDrawable(drawable);
        } catch (Exception exception) {
        }
        // The same view labels itself with one of two strings depending on whether the item
        // reports isRunning; its click still takes the install path in onClick.
        if (((AppItem) file.getData()).isRunning()) {
            textview.setText(R.string.c5);
        } else {
            textview.setText(R.string.c3);
        }
        textview.setOnClickListener(this);

        ButtonFlat button = (ButtonFlat) findViewById(R.id.ns);
        // Confirm button takes the stored "color" preference, 0 if unset.
        button.setBackgroundColor(ApplicationEx.getPrefs((Context) activity).getInt("color", 0));

        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
        findViewById(R.id.sh).setOnClickListener(this);
        try {
            android.graphics.drawable.Drawable drawable1 = DrawableLoader.load(activity, R.xml.j);
            ((ImageView) findViewById(R.id.sg)).setBackgroundDrawable(drawable1);
        } catch (Exception exception1) {
        }
    }
}
