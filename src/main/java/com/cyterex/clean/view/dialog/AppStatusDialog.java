/*
 * Shows one app or one or more tree entries in a themed dialog whose text, icon and buttons depend
 * on which data and which listener were supplied. Each constructor stores one kind of data.
 * onCreate runs when the dialog is first shown and chooses among four layouts by checking both the
 * listeners and the data, so the setters must be called before show(). The action button hands the
 * app to the app listener and the entry list to the list listener, then closes the dialog; the
 * other button only closes it.
 */
package com.cyterex.clean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.AppType;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.IconLoader;
import com.cyterex.util.MemoryUtil;

import java.util.ArrayList;
import java.util.List;

public final class AppStatusDialog extends Dialog implements View.OnClickListener {
    ButtonFlat actionButton;
    TextView messageView;
    TextView sizeView;
    TextView titleView;
    ImageView iconView;
    private AppItem app;
    private TreeNode item;
    private Context context;
    /**
     * Entries handed to the list listener. In single-entry mode onCreate replaces this with a
     * one-element list holding item.
     */
    private List<TreeNode> items;
    private AppSelectListener appListener;
    private ListUpdateListener listListener;
    private IconLoader iconLoader;

    private ProgressBar progressBar;

    /**
     * Used for the app modes. With an app listener the dialog asks for confirmation; with no
     * listener at all it shows a non-cancelable progress view.
     */
    public AppStatusDialog(Context context, AppItem app) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        iconLoader = new IconLoader(context);
        this.app = app;
        this.context = context;
    }

    /**
     * Used for single-entry mode. This needs a list listener; without one, none of the onCreate
     * branches match and the layout keeps its defaults.
     */
    public AppStatusDialog(Context context, TreeNode item) {
        super(context, R.style.ex);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        iconLoader = new IconLoader(context);
        this.item = item;
        this.context = context;
    }

    /**
     * Used for multi-entry mode, which matches only while item is null and a list listener is set.
     */
    public AppStatusDialog(Context context, List<TreeNode> items) {
        super(context, R.style.ex);
        iconLoader = new IconLoader(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.items = items;
        this.context = context;
    }

    public final void setListListener(ListUpdateListener listener) {
        this.listListener = listener;
    }

    public final void setAppListener(AppSelectListener listener) {
        this.appListener = listener;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.nr:
                dismiss();
                break;

            // If both listeners are set, both are called. After the app constructor, items is
            // still null when it is passed on.
            case R.id.ns:
                if (appListener != null) {
                    appListener.onAppSelected(app);
                }
                if (listListener != null) {
                    listListener.onListUpdated(items);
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
        setContentView(R.layout.c6);
        titleView = (TextView) findViewById(R.id.nm);

        actionButton = (ButtonFlat) findViewById(R.id.ns);
        // Tints the action button with the color saved under "color" in the app preferences, or 0
        // when none is stored.
        actionButton.setBackgroundColor(ApplicationEx.getPrefs(this.context).getInt("color", 0));
        sizeView = (TextView) findViewById(R.id.sa);
        messageView = (TextView) findViewById(R.id.sb);
        progressBar = (ProgressBar) findViewById(R.id.sk);
        iconView = (ImageView) findViewById(R.id.si);
        // In Chinese the two message parts are joined without a space
        String lang = MemoryUtil.getLanguage(getContext());
        // Confirm mode for one app, which needs both the app and the app listener.
        if (appListener != null && app != null) {
            sizeView.setVisibility(View.VISIBLE);
            titleView.setText(app.getVersion());
            actionButton.setText(getContext().getString(R.string.bz));
            messageView.setText(getContext().getString(R.string.sv));
            messageView.setTextColor(getContext().getResources().getColor(R.color.dz));
            sizeView.setText(getContext().getString(R.string.h5));
            iconView.setImageDrawable(iconLoader.getAppIcon(app.message));
        } else if (listListener != null && item != null) {
            List<TreeNode> list = new ArrayList<>();
            iconView.setImageDrawable(iconLoader.getAppIcon((((AppItem)item.getData()).message)));
            list.add(item);
            // Makes the click handler pass exactly this one entry to the list listener.
            this.items = list;
            actionButton.setText(getContext().getString(R.string.n8));
            titleView.setText(((AppItem) item.getData()).getVersion());
            // Important entries get a warning text, which is shown in the highlight color only for
            // system apps.
            if (((AppItem) item.getData()).important) {
                if (((AppItem) item.getData()).appType == AppType.FLAG_SYSTEM_APP) {
                    messageView.setText(getContext().getString(R.string.hv));
                    messageView.setTextColor(getContext().getResources().getColor(R.color.dz));
                } else if ("zh".equalsIgnoreCase(lang) || "中文".equalsIgnoreCase(lang)) {
                    messageView.setText(getContext().getString(R.string.ht) + getContext().getString(R.string.cy));
                } else {
                    messageView.setText(getContext().getString(R.string.ht) + " " + getContext().getString(R.string.cy));
                }
            } else {
                if ("zh".equalsIgnoreCase(lang) || "中文".equalsIgnoreCase(lang)) {
                    messageView.setText(getContext().getString(R.string.i5) + getContext().getString(R.string.cy));
                } else {
                    messageView.setText(getContext().getString(R.string.i5) + " " + getContext().getString(R.string.cy));
                }
            }
        } else if (listListener != null && item == null) {
            iconView.setVisibility(View.GONE);
            actionButton.setText(getContext().getString(R.string.n8));
            messageView.setText(getContext().getString(R.string.cx));
        } else if (listListener == null && appListener == null && app != null) {
            iconView.setImageDrawable(iconLoader.getAppIcon(app.message));
            messageView.setVisibility(View.GONE);
            findViewById(R.id.sj).setVisibility(View.VISIBLE);
            sizeView.setVisibility(View.VISIBLE);
            if (app.important) {
                sizeView.setText(getContext().getString(R.string.jq) + ", " + getContext().getString(R.string.jp));
            } else {
                sizeView.setText(getContext().getString(R.string.jr) + ", " + getContext().getString(R.string.jp));
            }
            titleView.setText(app.getVersion());
            actionButton.setText(getContext().getString(R.string.n8));
            actionButton.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.nr).setVisibility(View.GONE);
            findViewById(R.id.ns).setVisibility(View.GONE);
            setCancelable(false);
        }
        // Both buttons are wired in every mode; in progress mode they are hidden and cannot be
        // pressed.
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);
    }
}
