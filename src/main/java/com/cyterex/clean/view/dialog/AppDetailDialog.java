/*
 * Shows the details of one AppItem and offers actions on it. The constructor keeps the item and
 * wraps it in a TreeNode, and onCreate fills in the icon, version, days since last run and a set
 * of size and count lines. onClick routes each button: remove, expand or collapse, uninstall,
 * close, system app details and share. A separate listener starts a web search. The remove
 * listener must be set through setListener before the buttons are used, because both remove and
 * uninstall check it. When the item is null, only the close button gets a handler.
 */
package com.cyterex.clean.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.AppGoogleSearchActivity;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.callback.ToggleListener;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.share.ShareUtil;

import java.util.ArrayList;
import java.util.List;

public class AppDetailDialog extends Dialog implements View.OnClickListener {

    // The item.
    private AppItem item;

    // The listener.
    private ItemRemoveListener listener;
    /**
     * Tracks whether the collapsible section is open. It starts false, so the first click on the
     * toggle row expands it.
     */
    private boolean isExpanded = false;


    // The uninstall dialog.
    private UninstallDialog uninstallDialog;
    /**
     * Passed to the UninstallDialog as its listener when an uninstall starts.
     */
    private FileActionListener backupListener;

    /**
     * Passed to the UninstallDialog through setCleanRequest.
     */
    private ToggleListener operationListener;
    private Activity activity;
    /**
     * Holds the same AppItem as item. The share action and the search action read it back through
     * getData with a cast to AppItem.
     */
    private TreeNode presenter;

    /**
     * Instantiates a new app detail dialog.
     *
     * @param activity the activity
     * @param item      the item
     */
    public AppDetailDialog(Activity activity, AppItem item, FileActionListener backupListener,
                           ToggleListener operationListener) {
        super(activity, R.style.ex);
        this.activity = activity;
        // A transparent window background lets the layout's own shapes show without the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.item = item;

        presenter = new TreeNode();
        presenter.setData(this.item);

        this.backupListener = backupListener;

        this.operationListener = operationListener;



    }


    /**
     * Static helper that takes the dialog explicitly. It starts AppGoogleSearchActivity from the
     * dialog's activity and passes the package name under the "pkgName" extra.
     */
    static void openGoogleSearch(AppDetailDialog appDetailDialog, String packageName) {
        Intent intent = new Intent(appDetailDialog.activity, AppGoogleSearchActivity.class);
        intent.putExtra("pkgName", packageName);
        appDetailDialog.activity.startActivity(intent);
    }

    /**
     * Looks the package up through PackageManager and loads its icon. Any failure, such as a
     * package that is not installed, is printed and gives null, which onCreate replaces with the
     * platform default app icon.
     */
    protected final Drawable getAppIcon(String packageName) {
        try {
            PackageManager packageManager = this.activity.getPackageManager();
            return packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public final void setListener(ItemRemoveListener listener) {
        this.listener = listener;
    }

    /**
     * Each case is keyed by the view id that onCreate registered with this listener. Ids with no
     * case are ignored.
     */
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.sf:
                Analytics.getInstance().logButtonClick("Uninstall-DetailBackup");
                // The remove listener receives the item before the dialog closes. Without a
                // listener the dialog still closes.
                if (listener != null)
                    listener.onItemRemoved(item);
                dismiss();
                break;
            case R.id.ta:
                View contentView = findViewById(R.id.te);
                // The arrow icon is looked up inside the clicked row, while the content section is
                // looked up in the whole dialog.
                ImageView statusIcon = view.findViewById(R.id.tc);
                if (!isExpanded) {
                    statusIcon.setImageDrawable(
                            com.cyterex.util.DrawableLoader.load(activity, R.xml.w)
                    );

                    contentView.setVisibility(View.VISIBLE);
                    isExpanded = true;
                } else {
                    statusIcon.setImageDrawable(
                            com.cyterex.util.DrawableLoader.load(activity, R.xml.x)
                    );

                    contentView.setVisibility(View.GONE);
                    isExpanded = false;
                }
                break;
            case R.id.ns:
                // Start to uninstall the app
                Analytics.getInstance().logButtonClick("Uninstall-DetailUninstall");
                // Uninstall goes ahead only when a remove listener is set; otherwise the button
                // just closes. The UninstallDialog gets a one-item list.
                if (listener != null) {
                    List<AppItem> list = new ArrayList<AppItem>();
                    list.add(item);

                    // The dialog is kept in a field so that the delayed Runnable can reach it
                    // after onClick returns.
                    uninstallDialog = new UninstallDialog(activity, list);
                    uninstallDialog.setListener(backupListener);
                    uninstallDialog.setCleanRequest(operationListener);
                    // confirmClean is called on the new dialog before it is shown.
                    uninstallDialog.confirmClean();
                    // After 500 ms the UninstallDialog is shown before this dialog is dismissed. The
                    // Handler uses the calling thread's Looper, so this must run on a thread that
                    // has one.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        final AppDetailDialog dialog = AppDetailDialog.this;

                        public final void run() {
                            // The new dialog is shown first and this one is dismissed second, so
                            // one of the two dialogs is always on screen.
                            dialog.uninstallDialog.show();
                            dialog.dismiss();
                        }
                    }, 500);
                } else {
                    dismiss();
                }
                break;
            case R.id.nr:
                dismiss();
                break;
            case R.id.vc:
                try {
                    Analytics.getInstance().logButtonClick("Uninstall-DetailDetails");
                    // Any exception from opening the system app details screen is swallowed, and
                    // the dialog is dismissed either way.
                    ApplicationEx.openAppDetails(activity, item.message, 0);
                } catch (Exception e1) {
                }
                dismiss();
                break;
            case R.id.vd:
                Analytics.getInstance().logButtonClick("Uninstall-DetailShare");
                // Shares the file path of the wrapped item, read from presenter.
                ShareUtil.share(activity, ((AppItem) presenter.getData()).getPath());
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d1);

        // AQuery wraps the icon ImageView so that each image call below targets that view.
        AQuery viewFinder = new AQuery((ImageView) findViewById(R.id.ql));

        // With no item there is nothing to describe. Only the default icon and the close button
        // are set up, and every other handler stays unregistered.
        if (item == null) {
            viewFinder.image(android.R.drawable.sym_def_app_icon);
            findViewById(R.id.nr).setOnClickListener(this);
            return;
        } else {
            // The item's message is used as the package name for the icon lookup.
            Drawable appIcon = getAppIcon(item.getMessage());
            if (appIcon != null) {
                viewFinder.image(appIcon);
            } else {
                viewFinder.image(android.R.drawable.sym_def_app_icon);
            }
        }

        ((TextView) findViewById(R.id.l7)).setText(item.getVersion());

        TextView lastRunTextView = (TextView) findViewById(R.id.uz);
        // A last-run value of 0 means no run was recorded, so the line is hidden.
        if (item.getLastRun() == 0) {
            lastRunTextView.setVisibility(View.GONE);
        } else {
            // Whole days since the last run, using integer division by 86,400,000 ms. For example,
            // 3.5 days ago gives 3 and 20 hours ago gives 0.
            long lastRun = (System.currentTimeMillis() - item.getLastRun()) / (1000 * 60 * 60 * 24);
            // Less than one full day rounds down to 0, and the line is hidden instead of showing
            // "0".
            if (lastRun == 0) {
                lastRunTextView.setVisibility(View.GONE);
            } else {
                lastRunTextView.setText(
                        getContext().getString(R.string.u_, lastRun)
                );
            }
        }

        // Each stat line passes one value into a format string. Most size and count values go
        // through formatSizeOrZero.
        TextView tv = findViewById(R.id.v1);
        tv.setText(getContext().getString(R.string.ud, item
                .getSummary()));

        tv = findViewById(R.id.t1);
        tv.setText(getContext().getString(R.string.ug, item
                .getCpuTime()));

        tv = findViewById(R.id.t2);
        tv.setText(getContext().getString(
                R.string.u8, DensityUtil
                        .formatDate(item.getCacheSize())));

        tv = findViewById(R.id.t_);
        tv.setText(getContext().getString(R.string.uf, FileSizeFormatter
                .formatSizeOrZero(item.fileCount)));

        tv = findViewById(R.id.v3);
        tv.setText(getContext().getString(R.string.ue, FileSizeFormatter
                .formatSizeOrZero(item.apkCount)));

        tv = findViewById(R.id.v4);
        tv.setText(getContext().getString(
                R.string.u7, FileSizeFormatter
                        .formatSizeOrZero(item.sysCacheSize)));

        tv = findViewById(R.id.v5);
        tv.setText(getContext().getString(
                R.string.u6, FileSizeFormatter
                        .formatSizeOrZero(item.folderCount)));

        tv = findViewById(R.id.v7);
        tv.setText(getContext().getString(R.string.ue, FileSizeFormatter
                .formatSizeOrZero(item.emptyFolders)));

        tv = findViewById(R.id.v9);
        tv.setText(getContext().getString(
                R.string.u6, FileSizeFormatter
                        .formatSizeOrZero(item.bigFiles)));

        tv = findViewById(R.id.v8);
        tv.setText(getContext().getString(
                R.string.u7, FileSizeFormatter
                        .formatSizeOrZero(item.residualSize)));

        tv = findViewById(R.id.v_);
        tv.setText(getContext().getString(
                R.string.ub, FileSizeFormatter
                        .formatSizeOrZero(item.thumbnailSize)));

        tv = findViewById(R.id.va);
        tv.setText(getContext().getString(
                R.string.uc, FileSizeFormatter
                        .formatSizeOrZero(item.logSize)));

        // Backup Button
        findViewById(R.id.sf)
                .setOnClickListener(this);
        // If the drawable fails to load, the exception is ignored and the icon keeps its layout
        // background.
        try {
            ((ImageView) findViewById(R.id.se)).setBackgroundDrawable(
                    com.cyterex.util.DrawableLoader.load(activity, R.xml.h)
            );
        }catch (Exception ignored){

        }


        findViewById(R.id.ta)
                .setOnClickListener(this);
        ButtonFlat clearBtn = findViewById(R.id.ns);

        // The uninstall button uses the color stored under "color", or 0 when none is stored.
        int primaryColor = ApplicationEx.getPrefs(activity).getInt("color", 0);
        clearBtn.setBackgroundColor(primaryColor);

        // Close and uninstall are wired only on this full path, after the null-item return.
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.ns).setOnClickListener(this);

        ImageView googleSearchView = findViewById(R.id.v0);

        findViewById(R.id.vc).setOnClickListener(
                this);

        ((ImageView) findViewById(R.id.vb))
                .setBackgroundDrawable(
                        com.cyterex.util.DrawableLoader.load(activity, R.xml.e));
        findViewById(R.id.vd).setOnClickListener(this);
        try {
            ((ImageView) findViewById(R.id.sg)).setBackgroundDrawable(
                    com.cyterex.util.DrawableLoader.load(activity, R.xml.j)
            );
        }catch (Exception ignored){}

        googleSearchView.setImageDrawable(
                com.cyterex.util.DrawableLoader.load(activity, R.xml.l)
        );

        // The search action uses its own listener instead of onClick. It logs the click and
        // searches on the wrapped item's message.
        googleSearchView.setOnClickListener(
                new View.OnClickListener() {
                    final AppDetailDialog dialog = AppDetailDialog.this;

                    public void onClick(View view) {

                        Analytics.getInstance().logButtonClick("Uninstall-DetailSearch");
                        openGoogleSearch(dialog, ((AppItem) dialog.presenter.getData()).message);
                    }
                }
        );
    }
}
