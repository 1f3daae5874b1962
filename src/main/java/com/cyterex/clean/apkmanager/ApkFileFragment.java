/*
 * Shows the APK files found on device storage in a checkable list of two groups and lets the user
 * delete the checked ones. Scans are driven through EventBus: ScanStartEvent sets the running flag
 * and starts a fresh ItemCheckThread. While running is true, refreshApkFiles walks the observed
 * and configured folders, and scanFiles posts one ItemWrapper per archive. The main-thread handler
 * then files each item into group 0 or group 1 by the running flag that getApkInfo set on it.
 * ScanFinishedEvent sorts, tidies and redraws the list, and the scan loops poll the shared running
 * flag to stop early. Later StringHolder, ItemRef and MutableAppDataHolder events move items
 * between the two groups or add to them.
 */
package com.cyterex.clean.apkmanager;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.clean.cache.IgnoreListManager;
import com.cyterex.clean.filter.ExcludeList;
import com.cyterex.clean.model.adapter.CleanItemAdapter;
import com.cyterex.clean.model.adapter.OnSubItemClickListener;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.AppType;
import com.cyterex.clean.model.bean.ScanResult;
import com.cyterex.clean.model.entry.ScanStats;
import com.cyterex.clean.model.entry.SortableNodeList;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.model.event.ArrayHolder;
import com.cyterex.clean.model.event.ItemRef;
import com.cyterex.clean.model.event.ItemWrapper;
import com.cyterex.clean.model.event.MutableAppDataHolder;
import com.cyterex.clean.model.event.ObjectSetter;
import com.cyterex.clean.model.event.ScanFinishedEvent;
import com.cyterex.clean.model.event.ScanStartEvent;
import com.cyterex.clean.model.event.ScanStopEvent;
import com.cyterex.clean.model.event.StringHolder;
import com.cyterex.clean.model.event.TextSetter;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.clean.model.adapter.OnGroupClickListener;
import com.cyterex.clean.model.adapter.SectionedAdapter;
import com.cyterex.clean.view.HeaderAwareItemClickListener;
import com.cyterex.clean.view.OnItemSelectedListener;
import com.cyterex.clean.model.adapter.SubPinnedHeaderListView;
import com.cyterex.clean.view.dialog.ApkFileDetailDialog;
import com.cyterex.clean.view.dialog.ItemChosenListener;
import com.cyterex.clean.view.dialog.ListChosenListener;
import com.cyterex.clean.view.dialog.SelectionSummaryDialog;
import com.cyterex.util.AppLists;
import com.cyterex.util.CacheCleaner;
import com.cyterex.util.CacheManager;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.IconLoader;
import com.cyterex.util.share.ShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ApkFileFragment extends CategoryFragment {
    /**
     * Position passed through newInstance; stays -1 when the fragment was built without arguments.
     */
    protected int index = -1;
    private ButtonFlat actionButton;
    /**
     * Decides what the action button does: true makes a click rescan, false makes it open the
     * delete summary for checked items. showRescanButton sets it and updateCleanButton clears it.
     */
    private boolean rescanMode = false;
    private View summaryView;
    private IconLoader iconLoader = null;
    ApplicationEx app;
    /**
     * Shared scan flag, written by the async start and stop event handlers and read by
     * refreshApkFiles and by every loop in scanFiles, which returns as soon as it reads false.
     */
    boolean running = false;
    private List<SortableNodeList> groupList;
    /**
     * Folders handed to CacheCleaner.shouldKeep when deciding an item's initial check state;
     * reloaded from IgnoreListManager at the start of each refreshApkFiles.
     */
    private List<String> whitelistPaths = new ArrayList();
    /**
     * File names without the ".apk" suffix of archives found in backup folders; cleared and
     * refilled by each scanFiles run.
     */
    List<String> backupNames = new ArrayList();
    List<String> apkPaths = new ArrayList();
    private CleanItemAdapter adapter;
    /**
     * Current sort order: 0 is size, 1 is date, 2 is name. onCreateView reloads it from the
     * "apkfiles_def_sort" preference, which defaults to 2.
     */
    int sortMode = 2;
    /**
     * Set only after a delete finishes; while true, tapping the summary text shares a message, and
     * any empty-list redraw clears it again.
     */
    private boolean cleaned = false;
    /**
     * Checks or unchecks one child from its own checkbox state, then refreshes the button so its
     * label shows the new selected total.
     */
    OnSubItemClickListener subItemClickListener = new OnSubItemClickListener() {
        @Override
        public void onSubItemClick(View v, CleanItemAdapter adapter, int groupPosition, int childPosition, boolean checked) {
            if (checked) {
                adapter.checkItem(groupPosition, childPosition);
                adapter.notifyDataSetChanged();
            } else {
                adapter.uncheckItem(groupPosition, childPosition);
                adapter.notifyDataSetChanged();
            }
            ApkFileFragment.this.updateCleanButton();
        }
    };
    /**
     * Toggles a whole group: childPosition -1 makes the adapter act on the group node itself, and
     * the group's current selected state picks the direction.
     */
    OnGroupClickListener groupClickListener = new OnGroupClickListener() {
        @Override
        public void onGroupClick(View v, SectionedAdapter gvh, int groupPosition) {
            CleanItemAdapter adapter = (CleanItemAdapter) gvh;
            CheckBox cb = (CheckBox) v;
            // getChild with -1 returns the group list, so its isSelected flag is the group's own
            // check state, not that of any child.
            SortableNodeList group = (SortableNodeList) adapter.getChild(groupPosition, -1);
            if (group.isSelected()) {
                adapter.uncheckItem(groupPosition, -1);
                adapter.notifyDataSetChanged();
                cb.setChecked(false);
            } else {
                adapter.checkItem(groupPosition, -1);
                adapter.notifyDataSetChanged();
                cb.setChecked(true);
            }
            ApkFileFragment.this.updateCleanButton();
        }
    };
    /**
     * Group taps do nothing here; a child tap opens the detail dialog for that node, with
     * detailListener handling removal from it.
     */
    private HeaderAwareItemClickListener itemClickListener = new HeaderAwareItemClickListener() {
        @Override
        public void onGroupClick(AdapterView<?> adapterView, View view, int section, long id) {
        }

        @Override
        public void onChildClick(AdapterView<?> parent, View v, int groupPosition, int childPosition, long id) {
            ApkFileDetailDialog adg = new ApkFileDetailDialog(ApkFileFragment.this.getActivity(), (TreeNode) ((CleanItemAdapter) parent.getAdapter()).getChild(groupPosition, childPosition));
            adg.setListener(ApkFileFragment.this.detailListener);
            // Showing a dialog on a finishing activity fails, so it is skipped then, and any other
            // show failure is only logged.
            if (!ApkFileFragment.this.getActivity().isFinishing()) {
                try {
                    adg.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Each position stores itself as sortMode and in the preference, so the next onCreateView
     * restores it; for example, picking 1 saves 1 and sorts each group by time. Positions outside
     * 0 to 2 only refresh.
     */
    OnItemSelectedListener sortListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int pos) {
            switch (pos) {
                case 0:
                    ApkFileFragment.this.sortMode = pos;
                    ApplicationEx.getPrefs(ApkFileFragment.this.getActivity()).edit().putInt("apkfiles_def_sort", pos).apply();
                    ApkFileFragment.this.sortBySize();
                    Analytics.getInstance().logButtonClick("ApkFile-MenuTotalSize");
                    break;
                case 1:
                    ApkFileFragment.this.sortMode = pos;
                    ApplicationEx.getPrefs(ApkFileFragment.this.getActivity()).edit().putInt("apkfiles_def_sort", pos).apply();
                    ApkFileFragment.this.sortByDate();
                    Analytics.getInstance().logButtonClick("ApkFile-MenuDate");
                    break;
                case 2:
                    ApkFileFragment.this.sortMode = pos;
                    ApplicationEx.getPrefs(ApkFileFragment.this.getActivity()).edit().putInt("apkfiles_def_sort", pos).apply();
                    ApkFileFragment.this.sortByName();
                    Analytics.getInstance().logButtonClick("ApkFile-MenuName");
                    break;
            }
            // Runs for every position so that groups emptied earlier are pruned and the list is
            // redrawn after sorting.
            ApkFileFragment.this.refreshList();
        }
    };
    /**
     * Worker for the current scan; a new one replaces it only after the previous thread has
     * reached TERMINATED.
     */
    private ItemCheckThread checkThread;
    private ItemChosenListener detailListener = new DetailChosenListener();
    private ListChosenListener deleteListener = new DeleteChosenListener();

    /**
     * Handles removal of one item chosen in the detail dialog: the file goes through
     * IconLoader.removeFile, the node leaves the adapter, and both cleaned-size counters grow by
     * the item's size.
     */
    class DetailChosenListener implements ItemChosenListener {
        DetailChosenListener() {
        }

        @Override
        public void onItemChosen(TreeNode node) {
            IconLoader loader = new IconLoader(ApkFileFragment.this.getActivity());
            loader.removeFile(((AppItem) node.getData()).getPath());
            ApkFileFragment.this.adapter.removeItem(node);
            ApkFileFragment.this.updateCleanButton();
            // refreshList drops the group if this was its last child, or shows the empty summary
            // if the whole list is now empty.
            ApkFileFragment.this.refreshList();
            loader.addCleanedSize(((AppItem) node.getData()).getTotalSize());
            loader.addTotalCleanedSize(((AppItem) node.getData()).getTotalSize());
            TextSetter setter = new TextSetter();
            setter.setText(((AppItem) node.getData()).getPath());
            // Tells other subscribers which path was removed, by posting a TextSetter holding it.
            EventBus.getDefault().post(setter);
        }
    }

    /**
     * Handles the confirmed delete of all checked items: each file is removed and its node
     * dropped, one TextSetter per path is posted, and the summed size is shown in the summary
     * panel.
     */
    class DeleteChosenListener implements ListChosenListener {
        DeleteChosenListener() {
        }

        @Override
        public void onListChosen(List<TreeNode> nodes) {
            IconLoader loader = new IconLoader(ApkFileFragment.this.getActivity());
            long total = 0;
            for (TreeNode node : nodes) {
                loader.removeFile(((AppItem) node.getData()).getPath());
                ApkFileFragment.this.adapter.removeItem(node);
                // Sums the sizes of all removed items; for example, items of 3 MB and 5 MB give 8
                // MB, which feeds both counters and the summary text.
                total += ((AppItem) node.getData()).getTotalSize();
                TextSetter setter = new TextSetter();
                setter.setText(((AppItem) node.getData()).getPath());
                EventBus.getDefault().post(setter);
            }
            loader.addCleanedSize(total);
            loader.addTotalCleanedSize(total);
            ApkFileFragment.this.getView().findViewById(R.id.dm).setVisibility(View.GONE);
            ApkFileFragment.this.getView().findViewById(R.id.dl).setVisibility(View.GONE);
            ApkFileFragment.this.summaryView.setVisibility(View.VISIBLE);
            TextView tv = (TextView) ApkFileFragment.this.summaryView.findViewById(R.id.vx);
            // Enables the share action on the summary text for this result.
            ApkFileFragment.this.cleaned = true;
            tv.setText(Html.fromHtml(ApkFileFragment.this.getString(R.string.bx, FileSizeFormatter.formatSizeOrZero(total))));
            ApkFileFragment.this.getView().findViewById(R.id.vy).setVisibility(View.GONE);
            // After a delete the action button switches to rescan mode, so the next click calls
            // rescan instead of deleting.
            ApkFileFragment.this.showRescanButton();
            ApkFileFragment.this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the action button to clean mode: background colour from the theme preference, label
     * from the adapter's selected total, enabled.
     */
    private void updateCleanButton() {
        long selected = this.adapter.getTotalSize();
        // A zero total gives an empty string, so the label is formatted with no size; any other
        // total is passed through FileSizeFormatter.
        String size = selected == 0 ? "" : FileSizeFormatter.formatSizeOrZero(selected);
        this.rescanMode = false;
        // The theme preference is stored as a string and parsed to an int: "0" to "3" each pick
        // their own colour, and any other number picks the last one; for example, "2" selects
        // R.color.cn.
        int themeIndex = Integer.parseInt(ApplicationEx.getPrefs(getActivity()).getString("theme", "0"));
        if (themeIndex == 0) {
            this.actionButton.setBackgroundResource(R.color.cl);
        } else if (themeIndex == 1) {
            this.actionButton.setBackgroundResource(R.color.cm);
        } else if (themeIndex == 2) {
            this.actionButton.setBackgroundResource(R.color.cn);
        } else if (themeIndex == 3) {
            this.actionButton.setBackgroundResource(R.color.co);
        } else {
            this.actionButton.setBackgroundResource(R.color.cp);
        }
        this.actionButton.setText(String.format(getString(R.string.f4), new Object[]{size}));
        this.actionButton.setTextColor(getResources().getColor(R.color.f3));
        this.actionButton.setEnabled(true);
    }

    /**
     * Shows the scan view, then after 800 ms redraws from whatever the adapter holds at that
     * moment: an empty adapter leaves the rescan button, otherwise the clean button is restored.
     */
    private void rescan() {
        showScanProgress();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ApkFileFragment.this.updateScanView();
                // The delayed task can run after the activity is gone, so it checks again before
                // touching views.
                if (ApkFileFragment.this.getActivity() != null && !ApkFileFragment.this.getActivity().isFinishing()) {
                    if (ApkFileFragment.this.adapter.isEmpty()) {
                        ApkFileFragment.this.showRescanButton();
                        return;
                    }
                    ApkFileFragment.this.updateCleanButton();
                    ApkFileFragment.this.adapter.notifyDataSetChanged();
                }
            }
        }, 800);
    }

    /**
     * Puts the action button in rescan mode with its own colours and label; later clicks call
     * rescan until updateCleanButton clears the mode.
     */
    private void showRescanButton() {
        this.rescanMode = true;
        this.actionButton.setBackgroundColor(getResources().getColor(R.color.f3));
        this.actionButton.setText(getString(R.string.pz));
        this.actionButton.setTextColor(getResources().getColor(R.color.em));
        this.actionButton.setEnabled(true);
    }

    /**
     * The three sort helpers apply the same ordering to every group separately; groups keep their
     * own order in the adapter.
     */
    private void sortByName() {
        for (SortableNodeList nodeList : this.adapter.getGroups()) {
            nodeList.sortByName();
        }
    }

    private void sortBySize() {
        for (SortableNodeList nodeList : this.adapter.getGroups()) {
            nodeList.sortBySize();
        }
    }

    private void sortByDate() {
        for (SortableNodeList nodeList : this.adapter.getGroups()) {
            nodeList.sortByTime();
        }
    }

    /**
     * R.id.dm is the view shown during a scan and R.id.dl is the list; this hides the list and the
     * summary.
     */
    private void showScanProgress() {
        getView().findViewById(R.id.dm).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.dl).setVisibility(View.GONE);
        this.summaryView.setVisibility(View.GONE);
    }

    /**
     * Runs only while the activity, adapter, summary and root view all exist, so it is safe to
     * call from delayed tasks. An empty adapter gets the empty summary and the rescan button;
     * otherwise the list is shown and sorting is enabled in the activity.
     */
    private void updateScanView() {
        if (getActivity() != null && !getActivity().isFinishing() && this.adapter != null && this.summaryView != null && getView() != null) {
            if (this.adapter.isEmpty()) {
                getView().findViewById(R.id.dm).setVisibility(View.GONE);
                getView().findViewById(R.id.dl).setVisibility(View.GONE);
                this.summaryView.setVisibility(View.VISIBLE);
                TextView tv = (TextView) this.summaryView.findViewById(R.id.vx);
                this.summaryView.findViewById(R.id.vy).setVisibility(View.GONE);
                if (tv != null) {
                    tv.setText(R.string.c4);
                    this.cleaned = false;
                }
                showRescanButton();
                return;
            }
            ((ApkManagerActivity) getActivity()).setSortVisible(true);
            getView().findViewById(R.id.dm).setVisibility(View.GONE);
            getView().findViewById(R.id.dl).setVisibility(View.VISIBLE);
            this.summaryView.setVisibility(View.GONE);
        }
    }

    /**
     * Tidies the list after changes: an empty adapter switches to the empty summary and rescan
     * mode, otherwise groups left with no children are removed through the iterator.
     */
    private void refreshList() {
        if (this.adapter.isEmpty()) {
            getView().findViewById(R.id.dm).setVisibility(View.GONE);
            getView().findViewById(R.id.dl).setVisibility(View.GONE);
            this.summaryView.setVisibility(View.VISIBLE);
            TextView tv = (TextView) this.summaryView.findViewById(R.id.vx);
            this.summaryView.findViewById(R.id.vy).setVisibility(View.GONE);
            this.cleaned = false;
            tv.setText(R.string.c4);
            showRescanButton();
        } else {
            // drop groups that no longer hold any entry
            Iterator<SortableNodeList> iter = this.adapter.getGroups().iterator();
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the adapter's group list.
            while (iter.hasNext()) {
                if (iter.next().getChildren().size() <= 0) {
                    iter.remove();
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Collects APK archives from three sources in turn: explicit file paths in installDirs,
     * folders formed by joining each storage root with each relative path from the cache manager
     * and the exclude list, and the absolute folders in copyDirs. Each archive's absolute path
     * goes into apkPaths, backup names are collected, and each parsed item is posted as an
     * ItemWrapper.
     */
    private void scanFiles(Set<String> installDirs, Set<String> copyDirs, List<String> runningApps) {
        File[] files;
        String fileName;
        AppItem item;
        int i;
        // Holds the fragment's monitor while clearing and refilling the two path lists for the
        // first source.
        synchronized (this) {
            this.apkPaths.clear();
            this.backupNames.clear();
            for (String path : installDirs) {
                File file = new File(path);
                if (file.exists() && path.endsWith(".apk") && file.isFile() && !file.isDirectory()) {
                    // Checked before each archive, so a ScanStopEvent ends the whole scan at the
                    // next file rather than finishing the folder.
                    if (!this.running) {
                        return;
                    }
                    String fullPath = file.getAbsolutePath();
                    this.apkPaths.add(fullPath);
                    if (fullPath.contains(AppLists.onetapBackupDir) || fullPath.contains(AppLists.cleanMasterBackupDir) || fullPath.contains(AppLists.cleanMasterCnBackupDir)) {
                        fileName = file.getName();
                        // Drops the last four characters, the ".apk" suffix; for example,
                        // "tool.apk" is stored as "tool".
                        this.backupNames.add(fileName.substring(0, fileName.length() - 4));
                    }
                    item = getApkInfo(fullPath, runningApps, false);
                    if (item != null) {
                        EventBus.getDefault().post(new ItemWrapper(item));
                    }
                }
            }
        }
        // Holds the cache manager's lock while reading its APK paths, so they are not changed
        // during this pass.
        synchronized (CacheManager.getInstance().getLock()) {
            // A set, so a relative folder named both by the cache manager and by the exclude list
            // is listed only once per storage root.
            HashSet<String> dirSet = new HashSet();
            dirSet.addAll(CacheManager.getInstance().getApkPaths());
            dirSet.addAll(ExcludeList.getPaths());
            for (String dir : new IconLoader(getActivity().getApplicationContext()).getStoragePaths()) {
                Iterator it = dirSet.iterator();
                while (it.hasNext()) {
                    // Each entry is appended directly to the root path, so entries must carry
                    // their own leading separator to form a valid folder.
                    files = new File(dir + ((String) it.next())).listFiles();
                    // listFiles returns null for a missing or unreadable folder; such folders are
                    // skipped.
                    if (files != null) {
                        for (i = 0; i < files.length; i++) {
                            if (files[i].exists() && files[i].getAbsolutePath().endsWith(".apk") && files[i].isFile() && !files[i].isDirectory()) {
                                if (!this.running) {
                                    return;
                                }
                                String fullPath = files[i].getAbsolutePath();
                                this.apkPaths.add(fullPath);
                                if (fullPath.contains(AppLists.onetapBackupDir) || fullPath.contains(AppLists.cleanMasterBackupDir) || fullPath.contains(AppLists.cleanMasterCnBackupDir)) {
                                    fileName = files[i].getName();
                                    this.backupNames.add(fileName.substring(0, fileName.length() - 4));
                                } else if (fullPath.toLowerCase().contains("backup")) {
                                    fileName = files[i].getName();
                                    this.backupNames.add(fileName.substring(0, fileName.length() - 4));
                                }
                                // Only this pass passes external as true, which changes how
                                // CacheCleaner.shouldKeep judges the folder.
                                item = getApkInfo(fullPath, runningApps, true);
                                if (item != null) {
                                    EventBus.getDefault().post(new ItemWrapper(item));
                                }
                            }
                        }
                    }
                }
            }
        }
        // copyDirs may be null, and then the third pass is skipped.
        if (copyDirs != null) {
            for (String copyDir : copyDirs) {
                files = new File(copyDir).listFiles();
                if (files != null) {
                    for (i = 0; i < files.length; i++) {
                        if (files[i].exists() && files[i].getAbsolutePath().endsWith(".apk") && files[i].isFile() && !files[i].isDirectory()) {
                            if (!this.running) {
                                return;
                            }
                            String fullPath = files[i].getAbsolutePath();
                            this.apkPaths.add(fullPath);
                            if (fullPath.contains(AppLists.onetapBackupDir) || fullPath.contains(AppLists.cleanMasterBackupDir) || fullPath.contains(AppLists.cleanMasterCnBackupDir)) {
                                fileName = files[i].getName();
                                this.backupNames.add(fileName.substring(0, fileName.length() - 4));
                            } else if (fullPath.toLowerCase().contains("backup")) {
                                fileName = files[i].getName();
                                this.backupNames.add(fileName.substring(0, fileName.length() - 4));
                            }
                            item = getApkInfo(fullPath, runningApps, false);
                            if (item != null) {
                                EventBus.getDefault().post(new ItemWrapper(item));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the keys of the map from getInstalledAppLabels; getApkInfo treats a package as
     * running when its name is among them.
     */
    private List<String> getAppKeys() {
        List<String> keys = new ArrayList();
        for (String key : this.iconLoader.getInstalledAppLabels().keySet()) {
            keys.add(key);
        }
        return keys;
    }

    /**
     * The index is read back in onAttach(Activity) and falls back to -1 when absent.
     */
    public static ApkFileFragment newInstance(int index) {
        ApkFileFragment fragment = new ApkFileFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.iconLoader = new IconLoader(getActivity());
        this.app = (ApplicationEx) getActivity().getApplication();
        // Restores the last sort choice; 2, sort by name, is used when none is stored.
        this.sortMode = ApplicationEx.getPrefs(getActivity()).getInt("apkfiles_def_sort", 2);
        View v = inflater.inflate(R.layout.dj, container, false);
        this.groupList = new ArrayList();
        // The adapter wraps groupList, and every later group change goes through
        // adapter.getGroups().
        this.adapter = new CleanItemAdapter(getActivity(), this.groupList);
        v.findViewById(R.id.wl).setVisibility(View.GONE);
        this.adapter.setHeaderProvider(this.groupClickListener);
        this.adapter.setCheckListener(this.subItemClickListener);
        this.summaryView = v.findViewById(R.id.dn);
        // Tapping the summary text shares a message only after a delete; in the empty-list state,
        // cleaned is false and the tap does nothing.
        this.summaryView.findViewById(R.id.vx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApkFileFragment.this.cleaned) {
                    ShareUtil.shareText(String.format(ApkFileFragment.this.getString(R.string.rq), new Object[]{ApkFileFragment.this.getString(R.string.a0u)}), ApkFileFragment.this.getActivity());
                }
            }
        });
        SubPinnedHeaderListView listView = (SubPinnedHeaderListView) v.findViewById(R.id.dl);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this.itemClickListener);
        this.adapter.setHeaderListView(listView);
        // The action button starts disabled with a placeholder label, and stays so until a scan
        // ends or a delete finishes and updateCleanButton or showRescanButton enables it.
        this.actionButton = (ButtonFlat) v.findViewById(R.id.button);
        this.actionButton.setRippleSpeed(100.0f);
        this.rescanMode = false;
        this.actionButton.setBackgroundColor(getResources().getColor(R.color.f3));
        this.actionButton.setText(getResources().getString(R.string.qb));
        this.actionButton.setTextColor(getResources().getColor(R.color.ej));
        this.actionButton.setEnabled(false);
        ButtonFlat shareButton = (ButtonFlat) v.findViewById(R.id.wn);
        shareButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ay));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logButtonClick("ApkFile-Share");
                ShareUtil.shareApp(ApkFileFragment.this.getActivity());
            }
        });
        v.findViewById(R.id.wm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logButtonClick("ApkFile-Share");
                ShareUtil.shareApp(ApkFileFragment.this.getActivity());
            }
        });
        // In rescan mode a click redraws; otherwise it opens the summary dialog for the checked
        // items, or shows a toast when none are checked.
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApkFileFragment.this.rescanMode) {
                    Analytics.getInstance().logButtonClick("ApkFile-Rescan");
                    ApkFileFragment.this.rescan();
                    return;
                }
                Analytics.getInstance().logButtonClick("ApkFile-Clean");
                List<TreeNode> selectedItems = ApkFileFragment.this.adapter.getSelectedItems();
                if (selectedItems.size() > 0) {
                    SelectionSummaryDialog ssd = new SelectionSummaryDialog(ApkFileFragment.this.getActivity(), selectedItems);
                    ssd.setListener(ApkFileFragment.this.deleteListener);
                    if (!ApkFileFragment.this.getActivity().isFinishing()) {
                        try {
                            ssd.show();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
                if (!ApkFileFragment.this.getActivity().isFinishing()) {
                    Toast.makeText(ApkFileFragment.this.getActivity(), R.string.ql, Toast.LENGTH_LONG).show();
                }
            }
        });
        return v;
    }

    /**
     * Builds an AppItem from one archive, or returns null when it cannot be read or vanishes.
     * Besides the package details, cacheSize always ends up as the file's modification time and
     * totalSize as its length.
     */
    protected AppItem getApkInfo(String filePath, List<String> runningApps, boolean external) {
        AppItem appItem;
        PackageInfo packageInfo;
        ApplicationInfo appInfo;
        try {
            appItem = new AppItem();
            // A null result means the archive could not
            // be parsed. The item is then built from the file alone: its size, its modification
            // time in setCacheSize, and its name in setVersion. It gets no package name.
            packageInfo = getActivity().getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                File file = new File(filePath);
                if (file.exists()) {
                    appItem.setTotalSize(file.length());
                    appItem.setCacheSize(file.lastModified());
                    appItem.setPath(file.getAbsolutePath());
                    appItem.setVersion(file.getName());
                    return appItem;
                }
                return null;
            }
            appInfo = packageInfo.applicationInfo;
            // getPackageArchiveInfo gives an ApplicationInfo without source paths; pointing both
            // at the archive lets loadLabel and loadIcon read the label and icon from inside the
            // APK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                appInfo.sourceDir = filePath;
                appInfo.publicSourceDir = filePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            String label = "";
            // A label that fails to load or comes back empty is replaced by the file name, so
            // version is never empty.
            try {
                label = appInfo.loadLabel(getActivity().getPackageManager()).toString();
            } catch (Exception e) {
            }
            if (label.equals("")) {
                label = new File(filePath).getName();
            }
            appItem.setVersion(label);
            // The package name goes in message, which later event handlers use to find this item;
            // versionName goes in cpuTime and versionCode, as text, in memoryUsage.
            appItem.setMessage(packageInfo.packageName);
            appItem.setCpuTime(packageInfo.versionName);
            appItem.setMemoryUsage(String.valueOf(packageInfo.versionCode));
            appItem.setIcon(packageInfo.applicationInfo.loadIcon(getActivity().getPackageManager()));
            appItem.setInstallTime(packageInfo.firstInstallTime);
            appItem.setCacheSize(packageInfo.lastUpdateTime);
            appItem.setPath(packageInfo.applicationInfo.sourceDir);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                appItem.setAppType(AppType.FLAG_SYSTEM_APP);
            } else {
                appItem.setAppType(AppType.FLAG_NORMAL_APP);
            }
            // A package named in runningApps is marked running, which files it into group 0. Its
            // diskUsage then holds the installed package's version code, and if that lookup fails
            // the field is just left unset.
            if (runningApps.contains(packageInfo.packageName)) {
                try {
                    appItem.setDiskUsage(String.valueOf(getActivity().getPackageManager().getPackageInfo(packageInfo.packageName, PackageManager.GET_SIGNATURES).versionCode));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                appItem.setRunning(true);
            } else {
                appItem.setRunning(false);
            }
            // The archive may be deleted while it is being parsed; a missing file then yields null
            // and nothing is posted.
            File target = new File(filePath);
            if (!target.exists()) {
                return null;
            }
            String dir = target.getParentFile().getAbsolutePath();
            // An item starts checked when its folder matches a CacheCleaner keyword or passes
            // shouldKeep against the whitelist; both branches then fill in the same size and time.
            if (CacheCleaner.matchesKeyword(dir) || CacheCleaner.shouldKeep(getActivity().getApplicationContext(), dir, this.whitelistPaths, external)) {
                appItem.setChecked(true);
                appItem.setTotalSize(target.length());
                appItem.setCacheSize(target.lastModified());
                return appItem;
            }
            appItem.setChecked(false);
            appItem.setTotalSize(target.length());
            appItem.setCacheSize(target.lastModified());
            return appItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onLoadData() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.index = bundle.getInt("index", -1);
        }
    }

    /**
     * Does nothing unless running is true. It reloads the whitelist, takes the observed APK set
     * and the configured folders, scans them, and posts ScanFinishedEvent only when scanFiles
     * returns without throwing. A stopped scan still returns normally, so the finish event is
     * posted for it too.
     */
    public void refreshApkFiles(boolean forceRefresh) {
        if (this.running) {
            Set<String> copyDirs;
            this.whitelistPaths = IgnoreListManager.getInstance(getActivity()).getWhitelistPaths();
            this.app = (ApplicationEx) getActivity().getApplication();
            copyDirs = this.app.getApkFolders();
            try {
                HashSet<String> installDirs;
                // Locks the observed set while taking the reference; the set itself is handed on,
                // not copied.
                synchronized (this.app.getObservedApks()) {
                    installDirs = this.app.getObservedApks();
                }
                // The keys of the installed-label map serve as the running list for every item in
                // this scan.
                scanFiles(installDirs, copyDirs, getAppKeys());
                EventBus.getDefault().post(new ScanFinishedEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUnloadData() {
    }

    /**
     * Hands the sort listener to the activity, shows the scan view, and subscribes to events.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ApkManagerActivity) getActivity()).setSortListener(this.sortListener);
        showScanProgress();
        // Guarded because greenrobot EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs on an EventBus background thread. Clearing running makes scanFiles return at its next
     * check, and cancel is called on a thread that is still alive.
     */
    public void onEventAsync(ScanStopEvent event) {
        if (!getActivity().isFinishing()) {
            this.running = false;
            if (this.checkThread != null && this.checkThread.getState() != Thread.State.TERMINATED) {
                this.checkThread.cancel();
            }
        }
    }

    /**
     * Runs on an EventBus background thread, so waiting for the old worker does not block the UI.
     * The old thread is cancelled and interrupted, then polled every 20 ms until TERMINATED, and a
     * new one is started, so at most one worker runs at a time.
     */
    public void onEventAsync(ScanStartEvent event) {
        if (!getActivity().isFinishing()) {
            this.running = true;
            if (!(this.checkThread == null || this.checkThread.getState() == Thread.State.TERMINATED)) {
                this.checkThread.cancel();
                try {
                    this.checkThread.interrupt();
                } catch (Exception e) {
                }
            }
            while (this.checkThread != null && this.checkThread.getState() != Thread.State.TERMINATED) {
                SystemClock.sleep(20);
            }
            this.checkThread = new ItemCheckThread(this);
            this.checkThread.start();
        }
    }

    /**
     * Moves the item whose package name equals the posted string from group 1 into group 0 and
     * marks it running. Group 0 is created at the front when it does not exist yet.
     */
    public void onEventMainThread(StringHolder event) {
        String key = event.getValue();
        SortableNodeList currentCategory = null;
        SortableNodeList cleanCategory = null;
        // group type 0 holds installed packages, type 1 the not installed ones
        for (SortableNodeList list : this.adapter.getGroups()) {
            if (((ScanStats) list.getData()).subCount == 0) {
                cleanCategory = list;
            } else if (((ScanStats) list.getData()).subCount == 1) {
                currentCategory = list;
            }
        }
        if (currentCategory != null) {
            Iterator<TreeNode> iterator = currentCategory.getChildren().iterator();
            while (iterator.hasNext()) {
                TreeNode child = iterator.next();
                // Every matching child is moved, not only the first; the iterator keeps walking
                // after each removal.
                if (((AppItem) child.getData()).getMessage().equals(key)) {
                    iterator.remove();
                    if (cleanCategory == null) {
                        cleanCategory = new SortableNodeList();
                        ScanStats stats = new ScanStats();
                        stats.subCount = 0;
                        stats.secondIndex = R.string.jv;
                        stats.fileCount = 0;
                        stats.firstIndex = R.drawable.hh;
                        cleanCategory.setData(stats);
                        this.adapter.getGroups().add(0, cleanCategory);
                    }
                    ((AppItem) child.getData()).setRunning(true);
                    cleanCategory.addUnique(child);
                    // Called once per moved child, so group 1 is dropped as soon as its last child
                    // leaves.
                    refreshList();
                }
            }
        }
    }

    /**
     * Hands each key to the adapter's applyFilter and tidies the list after each one, then
     * refreshes the button total once at the end. A null array is ignored.
     */
    public void onEventMainThread(ArrayHolder event) {
        String[] keys = event.getValues();
        if (keys != null) {
            for (String key : keys) {
                this.adapter.applyFilter(key);
                refreshList();
            }
            updateCleanButton();
        }
    }

    /**
     * Files a scanned item into a group: running items go to group 0, which is inserted at the
     * front when created, and others go to group 1, which is appended at the end. A null item and
     * one fixed APK path under the external storage onetapbackup folder are both skipped.
     */
    public void onEventMainThread(ItemWrapper event) {
        SortableNodeList currentCategory;
        StringBuilder append = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("onetapbackup");
        AppItem item = event.getItem();
        // The builder is extended in place, so the compared path is the storage root,
        // "onetapbackup" and the file name, joined by separators.
        if (item != null && !item.getPath().equals(new StringBuilder().append(append.append(File.separator).append("1TapClean.apk").toString()).toString())) {
            SortableNodeList nodeList;
            TreeNode node;
            if (item.isRunning()) {
                currentCategory = null;
                for (SortableNodeList list : this.adapter.getGroups()) {
                    if (((ScanStats) list.getData()).subCount == 0) {
                        currentCategory = list;
                    }
                }
                if (currentCategory == null) {
                    nodeList = new SortableNodeList();
                    ScanStats stats = new ScanStats();
                    stats.subCount = 0;
                    stats.secondIndex = R.string.jv;
                    stats.fileCount = 0;
                    stats.firstIndex = R.drawable.hh;
                    nodeList.setData(stats);
                    node = new TreeNode();
                    node.setData(item);
                    node.setSelected(false);
                    nodeList.setSelected(false);
                    nodeList.addUnique(node);
                    this.adapter.getGroups().add(0, nodeList);
                } else {
                    node = new TreeNode();
                    node.setData(item);
                    node.setSelected(false);
                    currentCategory.addUnique(node);
                }
            } else {
                currentCategory = null;
                for (SortableNodeList list : this.adapter.getGroups()) {
                    if (((ScanStats) list.getData()).subCount == 1) {
                        currentCategory = list;
                    }
                }
                if (currentCategory == null) {
                    nodeList = new SortableNodeList();
                    ScanStats stats = new ScanStats();
                    stats.subCount = 1;
                    stats.secondIndex = R.string.n5;
                    stats.fileCount = 0;
                    stats.firstIndex = R.drawable.hj;
                    nodeList.setData(stats);
                    node = new TreeNode();
                    node.setData(item);
                    node.setSelected(false);
                    nodeList.setSelected(false);
                    nodeList.addUnique(node);
                    this.adapter.getGroups().add(nodeList);
                } else {
                    node = new TreeNode();
                    node.setData(item);
                    node.setSelected(false);
                    currentCategory.addUnique(node);
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(ScanFinishedEvent event) {
        if (this.adapter.getGroups() != null) {
            // Applies the saved sort order to the finished list; a sortMode outside 0 to 2 leaves
            // the scan order as it is.
            switch (this.sortMode) {
                case 0:
                    sortBySize();
                    break;
                case 1:
                    sortByDate();
                    break;
                case 2:
                    sortByName();
                    break;
            }
        }
        // Order matters: refreshList prunes empty groups first, then the button shows the selected
        // total, and updateScanView swaps the scan view for the list or the empty summary.
        refreshList();
        updateCleanButton();
        updateScanView();
    }

    /**
     * Reverse of the StringHolder move: children of group 0 whose package name matches the event
     * item go to group 1 and are marked not running. Group 1 is appended when missing.
     */
    public void onEventMainThread(ItemRef event) {
        SortableNodeList currentCategory = null;
        AppItem item = event.getItem();
        SortableNodeList cleanCategory = null;
        for (SortableNodeList list : this.adapter.getGroups()) {
            if (((ScanStats) list.getData()).subCount == 0) {
                cleanCategory = list;
            } else if (((ScanStats) list.getData()).subCount == 1) {
                currentCategory = list;
            }
        }
        if (cleanCategory != null) {
            Iterator<TreeNode> iterator = cleanCategory.getChildren().iterator();
            while (iterator.hasNext()) {
                TreeNode child = iterator.next();
                // Each moved child reduces group 0's totalSize by its size and its fileCount by
                // one; for example, moving a 4 MB item from a group of 3 files and 10 MB leaves 2
                // files and 6 MB.
                if (((AppItem) child.getData()).getMessage().equals(item.getMessage())) {
                    iterator.remove();
                    ((ScanStats) cleanCategory.getData()).totalSize -= ((AppItem) child.getData()).getTotalSize();
                    ((ScanStats) cleanCategory.getData()).fileCount--;
                    if (currentCategory == null) {
                        currentCategory = new SortableNodeList();
                        ScanStats stats = new ScanStats();
                        stats.subCount = 1;
                        stats.secondIndex = R.string.u3;
                        stats.fileCount = 0;
                        stats.firstIndex = R.drawable.hj;
                        currentCategory.setData(stats);
                        this.adapter.getGroups().add(currentCategory);
                    }
                    ((AppItem) child.getData()).setRunning(false);
                    // refreshList runs after each move, so group 0 is removed as soon as it is
                    // empty.
                    currentCategory.addUnique(child);
                    refreshList();
                }
            }
        }
    }

    /**
     * Adds a copy of the posted app data to group 0, and first posts an ObjectSetter carrying a
     * category 1 ScanResult built from the same fields. Group 0 is created at the front when
     * missing, and the list, button and scan view are then refreshed.
     */
    public void onEventMainThread(MutableAppDataHolder event) {
        AppItem item = event.getAppData().copy();
        if (item != null) {
            ScanResult result = new ScanResult();
            result.setCategory(1);
            result.setLabel(item.version);
            result.setSize(item.getTotalSize());
            result.setLastModified(item.getCacheSize());
            result.setPath(item.getPath());
            result.setInstalled(item.isRunning());
            result.setVersion(item.getCpuTime());
            result.setPackageName(item.message);
            ObjectSetter objectSetter = new ObjectSetter();
            objectSetter.setTarget(result);
            EventBus.getDefault().post(objectSetter);
            SortableNodeList currentCategory = null;
            // Stops at the first group 0, unlike the other handlers, which keep the last matching
            // group.
            Iterator iter = this.adapter.getGroups().iterator();
            while (iter.hasNext()) {
                SortableNodeList list = (SortableNodeList) iter.next();
                if (((ScanStats) list.getData()).subCount == 0) {
                    currentCategory = list;
                    break;
                }
            }
            TreeNode node = new TreeNode();
            // The icon is looked up again by package name from the icon loader, replacing the one
            // copied from the event data.
            if (this.iconLoader != null) {
                item.setIcon(this.iconLoader.getAppIcon(item.message));
            }
            node.setData(item);
            node.setSelected(false);
            if (currentCategory == null) {
                currentCategory = new SortableNodeList();
                ScanStats stats = new ScanStats();
                stats.subCount = 0;
                stats.secondIndex = R.string.jv;
                stats.fileCount = 0;
                stats.firstIndex = R.drawable.hh;
                currentCategory.setData(stats);
                currentCategory.setSelected(false);
                this.adapter.getGroups().add(0, currentCategory);
            }
            currentCategory.addUnique(node);
            refreshList();
            updateCleanButton();
            updateScanView();
        }
    }

    /**
     * Starts a scan only when nothing is listed, so coming back to a filled list keeps it as it
     * is.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter.isEmpty()) {
            EventBus.getDefault().post(new ScanStartEvent());
        }
    }

    /**
     * Every pause posts a stop, so a scan in progress ends when the fragment leaves the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().post(new ScanStopEvent());
    }

    /**
     * Unregisters from EventBus, so no further events reach this fragment once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
