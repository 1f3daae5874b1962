/*
 * Lists apps from an IconLoader, grouped into sections, and lets the user confirm a batch run over
 * the enabled ones through AppStatusDialog. onCreate sets up views and the adapter, shows a
 * loading state and calls manager.prepare() on a background thread. Its completion, and each
 * progress callback from manager.scanApps, come back as messages to ActivityHandler, which
 * rebuilds the groups with loadApps on the main thread. The action button moves between a disabled
 * initial state, an enabled state set by resetButton and a done state set by setButtonDone,
 * tracked in isDone. The autostart_type extra selects which app list is loaded and which title and
 * sections appear.
 */
package com.cyterex.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.adapter.AutoStartAdapter;
import com.cyterex.clean.model.adapter.AutoStartToggleListener;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.event.AutoStartToggledEvent;
import com.cyterex.clean.model.entry.AppNode;
import com.cyterex.clean.model.entry.GroupStats;
import com.cyterex.clean.model.entry.PinyinSortedList;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.model.adapter.SubPinnedHeaderListView;
import com.cyterex.clean.view.dialog.AppStatusDialog;
import com.cyterex.clean.view.dialog.AutoStartDialog;
import com.cyterex.clean.view.dialog.ListUpdateListener;
import com.cyterex.clean.view.dialog.ToggleListener;
import com.cyterex.util.DisplayUtils;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.IconLoader;
import com.cyterex.util.StringCallback;
import com.cyterex.util.DrawableLoader;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class AutoStartAppActivity extends BaseActivity {

    /**
     * Supplies the app lists through prepare and getApps and runs scanApps over confirmed apps;
     * loadApps first reads from it only after prepare returns, because message 0 is sent after
     * that call.
     */
    private IconLoader manager;

    /**
     * Receives results from background threads. It is built when the activity is constructed on
     * the main thread, so handleMessage runs there and may touch views. The activity is held
     * through a SoftReference, and messages are dropped once it has been cleared or is finishing.
     */
    class ActivityHandler extends Handler {
        private SoftReference<AutoStartAppActivity> activityRef;

        public ActivityHandler(AutoStartAppActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        // 0: initial load finished, 1: cleanup progress, 2: cleanup failed
        @Override
        public void handleMessage(Message msg) {
            AutoStartAppActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            if (activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Message 0 means the initial prepare finished: the groups are built, the button
                // leaves its disabled state, and the empty view or the list is chosen.
                case 0:
                    activity.loadApps(activity.autostartType);
                    activity.adapter.notifyDataSetChanged();
                    resetButton();
                    updateEmptyState();
                    break;
                // Message 1 is sent once per scan progress callback; each one reloads the list and
                // closes the progress dialog.
                case 1:
                    activity.loadApps(activity.autostartType);
                    activity.adapter.notifyDataSetChanged();
                    dismissDialog();
                    break;
                // Message 2 comes only when scanApps returns false; the dialog is closed without
                // reloading the list.
                case 2:
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.n1), Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
            }
        }
    }

    private ActivityHandler handler = new ActivityHandler(this);
    private AppStatusDialog dialog;
    /**
     * True while the button is in its done state; a click then reloads the view instead of opening
     * the confirm dialog.
     */
    private boolean isDone = false;
    private Button actionButton;
    private AutoStartAdapter adapter;
    private View emptyView;
    /**
     * Read from the autostart_type extra. A value of 0 picks the d1 title, and in loadApps it also
     * appends a third group.
     */
    int autostartType = 0;
    /**
     * Number of apps getApps(1) returns, counted only when autostartType is 0 and shown as the
     * third group's fileCount.
     */
    private int enabledCount = 0;
    /**
     * Receives the entries the user confirmed in an AppStatusDialog, takes each node's AppItem,
     * and starts runCleanup on them in the same order.
     */
    private ListUpdateListener confirmListener = new ListUpdateListener() {
        @Override
        public void onListUpdated(List<TreeNode> entries) {
            List<AppItem> apps = new ArrayList();
            for (TreeNode entry : entries) {
                apps.add((AppItem) entry.getData());
            }
            runCleanup(apps);
        }
    };

    /**
     * Done state: isDone is set and the button gets the pz label, but it stays enabled so the next
     * click can reach reloadAfterDelay.
     */
    private void setButtonDone() {
        isDone = true;
        actionButton.setBackgroundColor(getResources().getColor(R.color.f3));
        actionButton.setText(getString(R.string.pz));
        actionButton.setTextColor(getResources().getColor(R.color.em));
        actionButton.setEnabled(true);
    }

    /**
     * The dialog is built from the first app, so apps must hold at least one item. The scan runs
     * on a new thread. Progress arrives through progressCallback and failure through message 2,
     * both handled on the main thread by handler.
     */
    private void runCleanup(final List<AppItem> apps) {
        dialog = new AppStatusDialog(this, apps.get(0));
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!manager.scanApps(progressCallback,apps)) {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Called by scanApps off the main thread; the result string is not read, and each call just
     * posts message 1 so the main thread reloads the list.
     */
    private StringCallback progressCallback = new StringCallback() {
        @Override
        public void onResult(String result) {
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    /**
     * Shows the dm view and hides both the list and the empty view while data is loading.
     */
    private void showLoadingState() {
        findViewById(R.id.dm).setVisibility(View.VISIBLE);
        findViewById(R.id.dl).setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Shows the loading state, then after 800 ms re-evaluates the empty state and the button from
     * the adapter's current data; loadApps is not called again.
     */
    private void reloadAfterDelay() {
        showLoadingState();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateEmptyState();
                // When every item is disabled the done state is kept; otherwise the button is
                // reset and the list redrawn.
                if (adapter.allDisabled()) {
                    setButtonDone();
                } else {
                    resetButton();
                    adapter.notifyDataSetChanged();
                }
            }
        }, 800);
    }

    /**
     * The empty view, with its d4 text, replaces the list only when adapter.allDisabled() is true,
     * and that case also moves the button to its done state.
     */
    private void updateEmptyState() {
        if (adapter.allDisabled()) {
            findViewById(R.id.dm).setVisibility(View.GONE);
            findViewById(R.id.dl).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            ((TextView) emptyView.findViewById(R.id.vx)).setText(R.string.d4);
            setButtonDone();
        } else {
            findViewById(R.id.dm).setVisibility(View.GONE);
            findViewById(R.id.dl).setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void resetButton() {
        long totalSize = adapter.getTotalSize();
        if (totalSize != 0l) {
            FileSizeFormatter.formatSizeOrZero(totalSize);
        }
        // Clearing isDone makes the next click open the confirm dialog again instead of reloading.
        isDone = false;
        // The theme preference is stored as a string and parsed to pick the button colour: 0 to 3
        // map to cl, cm, cn and co, and any other number, e.g. 7, falls back to cp.
        int theme = Integer.parseInt(ApplicationEx.getPrefs((Context) this).getString("theme", "0"));
        if (theme == 0) {
            actionButton.setBackgroundResource(R.color.cl);
        } else if (theme == 1) {
            actionButton.setBackgroundResource(R.color.cm);
        } else if (theme == 2) {
            actionButton.setBackgroundResource(R.color.cn);
        } else if (theme == 3) {
            actionButton.setBackgroundResource(R.color.co);
        } else {
            actionButton.setBackgroundResource(R.color.cp);
        }
        actionButton.setText(getString(R.string.cw));
        actionButton.setTextColor(getResources().getColor(R.color.f3));
        actionButton.setEnabled(true);
    }

    private void dismissDialog() {
        // The dialog is null until runCleanup has run once, and it is not dismissed once the
        // activity is finishing.
        if (dialog != null && !isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4);
        // Unregistered in onDestroy; AutoStartToggledEvent arrives in onEventMainThread.
        EventBus.getDefault().register(this);
        // Created here, before the background prepare thread starts at the end of onCreate.
        manager = new IconLoader(this);
        enabledCount = 0;
        // Defaults to 0 when the extra is absent.
        autostartType = getIntent().getIntExtra("autostart_type", 0);
        final AQuery finder = new AQuery(this);
        // Shrinks the title text on 320-pixel-wide screens for some languages: 13dp for es, 14dp
        // for it and pt, and 13dp for ru only when autostartType is not 0. Any exception here is
        // ignored, and the default size stays.
        try {
            final Configuration configuration = getResources().getConfiguration();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            if (configuration != null) {
                if (configuration.locale.getLanguage().equals("es") && screenWidth == 320) {
                    ((AQuery) finder.id(R.id.cn)).textSize(DisplayUtils.parseDp("13dp"));
                } else if ((configuration.locale.getLanguage().equals("it") || configuration.locale.getLanguage().equals("pt")) && screenWidth == 320) {
                    ((AQuery) finder.id(R.id.cn)).textSize(DisplayUtils.parseDp("14dp"));
                } else if (configuration.locale.getLanguage().equals("ru") && screenWidth == 320 && autostartType != 0) {
                    ((AQuery) finder.id(R.id.cn)).textSize(DisplayUtils.parseDp("13dp"));
                }
            }
        } catch (Exception e) {
        }
        if (autostartType == 0) {
            ((AQuery) finder.id(R.id.cn)).text(R.string.d1);
        } else {
            ((AQuery) finder.id(R.id.cn)).text(R.string.d0);
        }

        ((AQuery) finder.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE)))
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // The es view is hidden here; the same view is set up later in onCreate as actionButton.
        findViewById(R.id.es).setVisibility(View.GONE);
        ImageButton toggle = (ImageButton) findViewById(R.id.d3);
        toggle.setImageDrawable(DrawableLoader.load(this, R.xml.y).tint(Color.WHITE));
        toggle.setVisibility(View.VISIBLE);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoStartDialog autoStartDialog = new AutoStartDialog(AutoStartAppActivity.this);
                // A toggle in AutoStartDialog redraws the list directly and also posts
                // AutoStartToggledEvent, which reaches this activity's onEventMainThread as well
                // as any other subscriber.
                autoStartDialog.setListener(new ToggleListener() {
                    @Override
                    public void onToggled(boolean enabled) {
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new AutoStartToggledEvent());
                    }
                });
                if (!isFinishing()) {
                    autoStartDialog.show();
                }
            }
        });
        // The adapter starts with one placeholder group (subCount 0, drawable hh) until loadApps
        // rebuilds the groups.
        List<PinyinSortedList> entries = new ArrayList();
        adapter = new AutoStartAdapter(this, entries);
        PinyinSortedList entry = new PinyinSortedList();
        GroupStats info = new GroupStats();
        info.subCount = 0;
        info.secondIndex = R.string.d6;
        info.fileCount = 0;
        info.firstIndex = R.drawable.hh;
        entry.setData(info);
        info.errorCount = 1;
        entries.add(0, entry);
        // Toggling a single row opens a confirm dialog for that entry when
        // ApplicationEx.dialogEnabled is set; otherwise only the q5 toast is shown and nothing
        // runs.
        adapter.setListener(new AutoStartToggleListener() {
            @Override
            public void onItemToggled(TreeNode entry) {
                if (ApplicationEx.dialogEnabled) {
                    AppStatusDialog confirmDialog = new AppStatusDialog(AutoStartAppActivity.this, entry);
                    confirmDialog.setListListener(confirmListener);
                    if (!isFinishing()) {
                        try {
                            confirmDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(AutoStartAppActivity.this, getResources().getString(R.string.q5), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        emptyView = findViewById(R.id.dn);
        SubPinnedHeaderListView list = (SubPinnedHeaderListView) findViewById(R.id.dl);
        // The dk view is shown only for autostart type 1.
        if (autostartType == 1) {
            findViewById(R.id.dk).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.dk).setVisibility(View.GONE);
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(null);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter.setHeaderListView(list);

        // Initial state, kept until message 0 arrives: disabled, labelled qb, with isDone false.
        actionButton = (Button) findViewById(R.id.es);
        isDone = false;
        actionButton.setBackgroundColor(getResources().getColor(R.color.f3));
        actionButton.setText(R.string.qb);
        actionButton.setTextColor(getResources().getColor(R.color.bo));
        actionButton.setEnabled(false);
        actionButton.setOnClickListener(new View.OnClickListener() {
            // In the done state a click reloads the view. Otherwise every enabled child from the
            // adapter goes into one confirm dialog, or a ql toast appears when none is enabled.
            @Override
            public void onClick(View v) {
                if (isDone) {
                    reloadAfterDelay();
                } else {
                    List<TreeNode> enabledChildren = adapter.getEnabledChildren();
                    if (enabledChildren.size() > 0) {
                        AppStatusDialog confirmDialog = new AppStatusDialog(AutoStartAppActivity.this, enabledChildren);
                        confirmDialog.setListListener(confirmListener);
                        if (!isFinishing()) {
                            try {
                                confirmDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(AutoStartAppActivity.this, R.string.ql, Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        // The loading view stays until message 0 leads to updateEmptyState.
        showLoadingState();

        // prepare runs off the main thread; only the message sent back to handler touches the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                manager.prepare();
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Rebuilds the adapter's groups from manager.getApps. Items are skipped when null or when
     * their message contains onetap. Important items go into the subCount 0 group and the rest
     * into the subCount 1 group, each group created on first use. For example A (important), B, C
     * (important) gives [0: A, C] then [1: B]. Each group is sorted by name at the end.
     */
    protected void loadApps(int autostartTypes) {
        // Existing groups are cleared first, so a reload replaces the list rather than adding to
        // it.
        if (null != adapter.getCachedGroupCount()) {
            adapter.getCachedGroupCount().clear();
            adapter.notifyDataSetChanged();
        }
        List<AppItem> appItems = manager.getApps(autostartTypes);
        if (appItems != null) {
            for (AppItem io : appItems) {
                // The null test comes first, so getMessage is never called on a null item.
                if (io == null || io.getMessage().contains("onetap")) {
                    continue;
                }
                if (io.important) {
                    PinyinSortedList listItem = null;
                    for (PinyinSortedList item : adapter.getCachedGroupCount()) {
                        GroupStats info = (GroupStats) item.getData();
                        if (info.subCount == 0) {
                            listItem = item;
                            break;
                        }
                    }
                    if (listItem == null) {
                        listItem = new PinyinSortedList();
                        GroupStats info = new GroupStats();
                        info.subCount = 0;
                        info.secondIndex = R.string.d6;
                        info.fileCount = 0;
                        info.firstIndex = R.drawable.ib;
                        info.errorCount = 1;
                        listItem.setData(info);
                        AppNode entry = new AppNode();
                        entry.setData(io);
                        entry.setSelected(io.selected);
                        listItem.disableTracking();
                        listItem.addUnique(entry);
                        // The important group is inserted at index 0, so it sits ahead of any
                        // group already present.
                        adapter.getCachedGroupCount().add(0, listItem);
                    } else {
                        AppNode subItem = new AppNode();
                        subItem.setData(io);
                        subItem.setSelected(io.selected);
                        listItem.addUnique(subItem);
                    }
                } else {
                    PinyinSortedList listItem = null;
                    for (PinyinSortedList item : adapter.getCachedGroupCount()) {
                        GroupStats info = (GroupStats) item.getData();
                        if (info.subCount == 1) {
                            listItem = item;
                            break;
                        }
                    }
                    if (listItem == null) {
                        listItem = new PinyinSortedList();
                        GroupStats info = new GroupStats();
                        info.subCount = 1;
                        info.secondIndex = R.string.d3;
                        info.fileCount = 0;
                        info.firstIndex = R.drawable.ia;
                        info.errorCount = 1;
                        listItem.setData(info);
                        AppNode entry = new AppNode();
                        entry.setData(io);
                        entry.setSelected(io.selected);
                        listItem.disableTracking();
                        listItem.addUnique(entry);
                        // The non-important group is appended at the end of the group list.
                        adapter.getCachedGroupCount().add(listItem);
                    } else {
                        AppNode subItem = new AppNode();
                        subItem.setData(io);
                        subItem.setSelected(io.selected);
                        listItem.addUnique(subItem);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // Only when autostartType is 0, a third group with no child nodes is appended, whose
            // fileCount is the number of apps getApps(1) returns.
            if (autostartType == 0) {
                enabledCount = countApps(1);
                PinyinSortedList entry = new PinyinSortedList();
                GroupStats info = new GroupStats();
                info.subCount = 2;
                info.secondIndex = R.string.cz;
                info.fileCount = enabledCount;
                info.firstIndex = R.drawable.ma;
                info.errorCount = 1;
                entry.setData(info);
                adapter.getCachedGroupCount().add(entry);
            }
            adapter.notifyDataSetChanged();
            // Each group is sorted by name once all items are in place.
            for (PinyinSortedList listItem : adapter.getCachedGroupCount()) {
                listItem.sortByName();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns 0 when getApps yields null; otherwise the list's full size, including any null or
     * onetap items that loadApps skips.
     */
    protected int countApps(int autostartTypes) {
        List<AppItem> appItems = manager.getApps(autostartTypes);
        if (appItems != null) {
            return appItems.size();
        }
        return 0;
    }


    @Override
    protected void onDestroy() {
        // Pending messages are removed first, so no background result is handled against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // The isRegistered check means unregister runs only while this activity is actually
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Called by EventBus on the main thread for each AutoStartToggledEvent, including the one this
     * activity posts from its toggle dialog.
     */
    public void onEventMainThread(AutoStartToggledEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // When opened with the fromRestartServiceNotify extra, back first starts MainActivity with
        // FLAG_ACTIVITY_SINGLE_TOP, which reuses an instance already on top instead of stacking
        // another. This activity then finishes.
        if (getIntent().hasExtra("fromRestartServiceNotify")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logNormalEvent(getClass().getSimpleName());
    }
}
