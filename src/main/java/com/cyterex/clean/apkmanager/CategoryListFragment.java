/*
 * Shows a list of entries split into up to five groups by last-update time, with tap handlers that
 * open each entry according to its versionCode. newInstance stores the index, title and entry
 * list. onCreateView then filters the entries by index, sorts each one into a group, sums the
 * group sizes, keeps only the non-empty groups and hands them to a GroupedFileAdapter bound to a
 * pinned-header list. Header taps toggle a group and all its children, child taps open the file
 * with a matching MIME type, and removeItem later drops an entry and its size. refreshView swaps
 * between the list and an empty view and tolerates being called before the views exist.
 */
package com.cyterex.clean.apkmanager;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterex.clean.R;
import com.cyterex.clean.activity.ActionCallback;
import com.cyterex.clean.model.adapter.SelectionListener;
import com.cyterex.clean.model.adapter.GroupedFileAdapter;
import com.cyterex.clean.model.bean.AppInfo;
import com.cyterex.clean.model.bean.FileSummary;
import com.cyterex.clean.model.entry.FolderContainer;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.model.adapter.OnGroupClickListener;
import com.cyterex.clean.model.adapter.SectionedAdapter;
import com.cyterex.clean.view.HeaderAwareItemClickListener;
import com.cyterex.clean.model.adapter.SubPinnedHeaderListView;
import com.cyterex.clean.view.dialog.AppInfoDialog;
import com.cyterex.clean.view.dialog.PathSelectListener;
import com.cyterex.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CategoryListFragment extends CategoryFragment {
    /**
     * Entries to show, set only through newInstance. For indexes 0 to 4, onCreateView iterates
     * this list and casts each node's data to AppInfo, so it must be non-null by then.
     */
    List<TreeNode> items = null;

    /**
     * Five time buckets filled in onCreateView in this order: updated today, yesterday, within 7
     * days, within 30 days, and anything older. Only the non-empty ones are added to groups.
     */
    FolderContainer apkGroup = null;
    FolderContainer archiveGroup = null;
    FolderContainer recentGroup = null;
    FolderContainer olderGroup = null;
    FolderContainer otherGroup = null;

    private String title = "";
    private boolean showAll = true;
    /**
     * Selects the filter in onCreateView. 0 keeps every entry, and 1 to 4 keep entries whose
     * category is index minus one. Any other value leaves every group empty, so the empty view is
     * shown.
     */
    protected int index = -1;
    private GroupedFileAdapter adapter;
    /**
     * Non-empty groups in display order, passed to the adapter and shrunk by removeItem. It stays
     * null until onCreateView runs.
     */
    private List<FolderContainer> groups;
    

    /**
     * Notified when the adapter reports a selection change and after a group header toggle. It may
     * stay null, and every use checks for that.
     */
    private ActionCallback actionCallback = null;

    /**
     * Both views are null before onCreateView, which is why refreshView checks each one
     * separately.
     */
    private SubPinnedHeaderListView listView;
    private View emptyView;

    /**
     * Only index goes into the arguments bundle. Title and items are kept only in plain fields of
     * the new instance.
     */
    public static CategoryListFragment newInstance(int index, String title, List items) {
        CategoryListFragment categoryListFragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        categoryListFragment.setArguments(args);
        categoryListFragment.title = title;
        categoryListFragment.index = index;
        categoryListFragment.items = items;
        return categoryListFragment;
    }

    /**
     * Marks each group that has a child list as visible, then refreshes once after all groups are
     * updated. It does nothing before onCreateView has built groups. Every child's data must be an
     * AppInfo, because each one is cast while scanning.
     */
    public final void showGroups() {
        if (groups != null) {
            for (FolderContainer group : groups) {
                if (group.children != null) {
                    boolean allChecked = true;
                    for (TreeNode child : group.children) {
                        AppInfo appInfo = (AppInfo) child.getData();
                        if (!appInfo.systemApp) {
                            allChecked = false;
                            break;
                        }
                    }

                    ((FileSummary) group.getData()).visible = true;
                }
            }
            refreshView();
        }
    }

    public final GroupedFileAdapter getAdapter() {
        return adapter;
    }

    public final int getIndex() {
        return index;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Notifies the adapter first. When there is no adapter or it has no groups, it shows the empty
     * view with its message and hides the list. Otherwise it hides the empty view and shows the
     * list.
     */
    public final void refreshView() {
        if (this.adapter != null) {
            adapter.notifyDataSetChanged();

            if (this.adapter.hasNoGroups()) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) emptyView.findViewById(R.id.vx);
                    textView.setText(R.string.i1);
                }
                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
            }

        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                TextView textView = (TextView) emptyView.findViewById(R.id.vx);
                textView.setText(R.string.i1);
            }
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Given to the dialog for versionCode 1 entries; opens the chosen path with the
     * package-archive MIME type.
     */
    PathSelectListener openFileListener = new PathSelectListener() {
        @Override
        public void onSelect(String path) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File(path));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    };

    /**
     * Forwards adapter selection changes to actionCallback, if one is set.
     */
    SelectionListener refreshListener = new SelectionListener() {
        @Override
        public void onSelectionChanged() {
            if (actionCallback != null) {
                actionCallback.onAction();
            }
        }
    };

    /**
     * Opens a tapped child based on its AppInfo.versionCode. 1 shows an AppInfoDialog, 3 opens as
     * audio, 4 as video, 0 as image, and 2 as a document whose MIME type comes from the file
     * extension. Any other value does nothing.
     */
    HeaderAwareItemClickListener itemClickListener = new HeaderAwareItemClickListener() {
        @Override
        public void onChildClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id) {
            TreeNode node = (TreeNode) adapter.getChild(groupPosition, childPosition);
            AppInfo info = (AppInfo) node.getData();

            if (info.versionCode == 1) {
                AppInfoDialog dialog = new AppInfoDialog(getActivity(), groupPosition, node);
                dialog.setListener(openFileListener);
                // The dialog is shown only while the activity is not finishing.
                if (!getActivity().isFinishing()) {
                    dialog.show();
                }
            } else if (info.versionCode == 3) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                File file = new File(info.path);
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                // If no app handles the intent, startActivity throws and a toast is shown instead
                // of crashing the tap.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.mf, Toast.LENGTH_LONG).show();
                }
            } else if (info.versionCode == 4) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                File file = new File(info.path);
                intent.setDataAndType(Uri.fromFile(file), "video/*");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.mf, Toast.LENGTH_LONG).show();
                }
            } else if (info.versionCode == 0) {
                // This branch adds no category and no new-task flag, unlike the audio, video and
                // document branches.
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(info.path);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.mf, Toast.LENGTH_LONG).show();
                }
            } else if (info.versionCode == 2) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                File file = new File(info.path);
                Uri path = Uri.fromFile(file);
                // The path is lowercased before each suffix test, so "Report.PDF" matches ".pdf"
                // and gets application/pdf. ".doc" is tested before ".docx" but cannot capture it,
                // because "a.docx" does not end with ".doc". Any unlisted suffix, such as ".txt",
                // falls back to text/plain.
                if (info.path.toLowerCase().endsWith(".doc")) {
                    intent.setDataAndType(path, "application/msword");
                } else if (info.path.toLowerCase().endsWith(".docx")) {
                    intent.setDataAndType(
                            path,
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                } else if (info.path.toLowerCase().endsWith(".xls")) {
                    intent.setDataAndType(path, "application/vnd.ms-excel");
                } else if (info.path.toLowerCase().endsWith(".xlsx")) {
                    intent.setDataAndType(path,
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                } else if (info.path.toLowerCase().endsWith(".ppt")) {
                    intent.setDataAndType(path, "application/vnd.ms-powerpoint");
                } else if(info.path.toLowerCase().endsWith(".chm")){
                    intent.setDataAndType(path, "application/x-chm");
                } else if (info.path.toLowerCase().endsWith(".pdf")) {
                    intent.setDataAndType(path, "application/pdf");
                } else if (info.path.toLowerCase().endsWith(".rtf")) {
                    intent.setDataAndType(path, "application/rtf");
                } else if (info.path.toLowerCase().endsWith(".pptx")) {
                    intent.setDataAndType(path,
                            "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                } else if (info.path.toLowerCase().endsWith(".epub")) {
                    intent.setDataAndType(path, 
                            "application/epub+zip");
                } else {
                    intent.setDataAndType(path, "text/plain");
                }

                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.mf, Toast.LENGTH_LONG).show();
                }
            }
        }

        
        @Override
        public void onGroupClick(AdapterView<?> parent, View view, int groupPosition, long id) {
            // Takes the adapter's getChild result for child index -1 as this position's
            // FolderContainer. It flips the summary's checked flag and the group's tracking flag,
            // then switches tracking on or off to match the new flag.
            FolderContainer group = (FolderContainer) adapter.getChild(groupPosition, -1);
            ((FileSummary)group.getData()).checked = !((FileSummary)group.getData()).checked;
            group.tracking = !group.tracking;
            if(group.tracking){
                group.enableTracking();
            } else {
                group.disableTracking();
            }
            // Redraws the rows. Unlike the header listener below, this path does not notify
            // actionCallback.
            adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Header toggle: flips summary.visible, mirrors it into group.selected, sets every child's
     * systemApp to the same value and swaps the header marker background. It then redraws and
     * notifies actionCallback. Example: a hidden group of three children becomes visible, and all
     * three get systemApp true.
     */
    OnGroupClickListener groupClickListener = new OnGroupClickListener() {
        @Override
        public void onGroupClick(View groupView, SectionedAdapter holder, int groupPosition) {
            FolderContainer group = (FolderContainer) adapter.getChild(groupPosition, -1);
            FileSummary summary = (FileSummary) group.getData();
            View tips = groupView.findViewById(R.id.gl);
            
            summary.visible = !summary.visible;
            group.selected = summary.visible;
            // 设置其所有子结点被选中
            if (summary.visible) {
                // The marker background follows the new state: R.drawable.i3 when visible,
                // R.drawable.mf when not.
                tips.setBackgroundResource(R.drawable.i3);

                for (TreeNode node : group.children) {
                    AppInfo info = (AppInfo) node.getData();
                    info.systemApp = true;
                }
            } else {
                tips.setBackgroundResource(R.drawable.mf);
                for (TreeNode node : group.children) {
                    AppInfo info = (AppInfo) node.getData();
                    info.systemApp = false;
                }
            }

            // 通知刷新
            adapter.notifyDataSetChanged();
            if (actionCallback != null) {
                actionCallback.onAction();
            }
        } 
    };

    @Override
    public void onLoadData() {
    }

    @Override
    public void onUnloadData() {
    }
    
    /**
     * Builds the five groups, fills them from items according to index, then wires up the adapter
     * and list. The adapter is created only after groups is filled, and refreshView runs last so
     * that the list or the empty view matches the result.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater,
            ViewGroup container, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.dl, container, false);

        emptyView = rootView.findViewById(R.id.dn);

        // Group items by modification time
        groups = new ArrayList<FolderContainer>();
        apkGroup = new FolderContainer();
        apkGroup.selected = false;
        // Each summary starts checked, not visible and with size 0. Count holds the group's
        // position from 0 to 4, and name holds a string resource.
        FileSummary apkSummary = new FileSummary();
        apkSummary.checked = true;
        apkSummary.visible = false;
        apkSummary.name = getString(R.string.td);
        apkSummary.count = 0;
        apkSummary.size = 0;
        apkGroup.setData(apkSummary);

        archiveGroup = new FolderContainer();
        archiveGroup.selected = false;
        FileSummary archiveSummary = new FileSummary();
        archiveSummary.checked = true;
        archiveSummary.visible = false;
        archiveSummary.name = getString(R.string.va);
        archiveSummary.count = 1;
        archiveSummary.size = 0;
        archiveGroup.setData(archiveSummary);

        recentGroup = new FolderContainer();
        recentGroup.selected = false;
        FileSummary recentSummary = new FileSummary();
        recentSummary.checked = true;
        recentSummary.visible = false;
        recentSummary.name = getString(R.string.v_);
        recentSummary.count = 2;
        recentSummary.size = 0;
        recentGroup.setData(recentSummary);

        olderGroup = new FolderContainer();
        olderGroup.selected = false;
        FileSummary olderSummary = new FileSummary();
        olderSummary.checked = true;
        olderSummary.visible = false;
        olderSummary.name = getString(R.string.v5);
        olderSummary.count = 3;
        olderSummary.size = 0;
        olderGroup.setData(olderSummary);

        otherGroup = new FolderContainer();
        otherGroup.selected = false;
        FileSummary otherSummary = new FileSummary();
        otherSummary.checked = true;
        otherSummary.visible = false;
        otherSummary.name = getString(R.string.ly);
        otherSummary.count = 4;
        otherSummary.size = 0;
        otherGroup.setData(otherSummary);

        // Every case applies the same bucketing. Example: with index 2, only category 1 entries
        // count. One updated 10 days ago fails the today and yesterday tests, and also the 7-day
        // test because 10 days is not below 7, but it passes the 30-day test. It therefore goes to
        // olderGroup, and its size is added to that summary.
        switch (getIndex()) {
            case 0:
                for (TreeNode item : items) {
                    AppInfo info = (AppInfo) item.getData();
                    // Tests run in order and the first match wins, so an entry updated today never
                    // reaches the day-count tests.
                    if (DensityUtil.isToday(info.lastUpdated)) {
                        apkGroup.addChild(item);
                        ((FileSummary) apkGroup.getData()).size += info.size;
                    } else if (DensityUtil.isYesterday(info.lastUpdated)) {
                        archiveGroup.addChild(item);
                        ((FileSummary) archiveGroup.getData()).size += info.size;
                    } else if (System.currentTimeMillis() - info.lastUpdated < AlarmManager.INTERVAL_DAY * 7) {
                        recentGroup.addChild(item);
                        ((FileSummary) recentGroup.getData()).size += info.size;
                    } else if (System.currentTimeMillis() - info.lastUpdated < AlarmManager.INTERVAL_DAY * 30) {
                        olderGroup.addChild(item);
                        ((FileSummary) olderGroup.getData()).size += info.size;
                    } else {
                        otherGroup.addChild(item);
                        ((FileSummary) otherGroup.getData()).size += info.size;
                    }
                }
                break;
            case 1:
                for (TreeNode item : items) {
                    AppInfo info = (AppInfo) item.getData();
                    if (info.category == 0) {
                        if (DensityUtil.isToday(info.lastUpdated)) {
                            apkGroup.addChild(item);
                            ((FileSummary) apkGroup.getData()).size += info.size;
                        } else if (DensityUtil.isYesterday(info.lastUpdated)) {
                            archiveGroup.addChild(item);
                            ((FileSummary) archiveGroup.getData()).size += info.size;
                        } else if (System.currentTimeMillis() - info.lastUpdated < AlarmManager.INTERVAL_DAY * 7) {
                            recentGroup.addChild(item);
                            ((FileSummary) recentGroup.getData()).size += info.size;
                        } else if (System.currentTimeMillis() - info.lastUpdated < AlarmManager.INTERVAL_DAY * 30) {
                            olderGroup.addChild(item);
                            ((FileSummary) olderGroup.getData()).size += info.size;
                        } else {
                            otherGroup.addChild(item);
                            ((FileSummary) otherGroup.getData()).size += info.size;
                        }
                    }
                }
                break;
            case 2:
                for (TreeNode item : items) {
                    AppInfo info = (AppInfo) item.getData();
                    if (info.category == 1) {
                        if (DensityUtil.isToday(info.lastUpdated)) {
                            apkGroup.addChild(item);
                            ((FileSummary) apkGroup.getData()).size += info.size;
                        } else if (DensityUtil.isYesterday(info.lastUpdated)) {
                            archiveGroup.addChild(item);
                            ((FileSummary) archiveGroup.getData()).size += info.size;
                        } else if (System.currentTimeMillis() - info.lastUpdated < AlarmManager.INTERVAL_DAY * 7) {
                            recentGroup.addChild(item);
                            ((FileSummary) recentGroup.getData()).size += info.size;
                        } else if (System.currentTimeMillis() - info.lastUpdated < AlarmManager.INTERVAL_DAY * 30) {
                            olderGroup.addChild(item);
                            ((FileSummary) olderGroup.getData()).size += info.size;
                        } else {
                            otherGroup.addChild(item);
                            ((FileSummary) otherGroup.getData()).size += info.size;
                        }
                    }
                }
                break;
            case 3:
                for (TreeNode item : items) {
                    AppInfo info = (AppInfo) item.getData();
                    if (info.category == 2) {
                        if (DensityUtil.isToday(info.lastUpdated)) {
                            apkGroup.addChild(item);
                            ((FileSummary) apkGroup.getData()).size += info.size;
                        } else if (DensityUtil.isYesterday(info.lastUpdated)) {
                            archiveGroup.addChild(item);
                            ((FileSummary) archiveGroup.getData()).size += info.size;
                        } else if (System.currentTimeMillis() - info.lastUpdated < AlarmManager.INTERVAL_DAY * 7) {
                            recentGroup.addChild(item);
                            ((FileSummary) recentGroup.getData()).size += info.size;
                        } else if (System.currentTimeMillis() - info.lastUpdated < AlarmManager.INTERVAL_DAY * 30) {
                            olderGroup.addChild(item);
                            ((FileSummary) olderGroup.getData()).size += info.size;
                        } else {
                            otherGroup.addChild(item);
                            ((FileSummary) otherGroup.getData()).size += info.size;
                        }
                    }
                }
                break;
            case 4:
                for (TreeNode item : items) {
                    AppInfo info = (AppInfo) item.getData();
                    if (info.category == 3) {
                        if (DensityUtil.isToday(info.lastUpdated)) {
                            apkGroup.addChild(item);
                            ((FileSummary) apkGroup.getData()).size += info.size;
                        } else if (DensityUtil.isYesterday(info.lastUpdated)) {
                            archiveGroup.addChild(item);
                            ((FileSummary) archiveGroup.getData()).size += info.size;
                        } else if (System.currentTimeMillis() - info.lastUpdated < AlarmManager.INTERVAL_DAY * 7) {
                            recentGroup.addChild(item);
                            ((FileSummary) recentGroup.getData()).size += info.size;
                        } else if (System.currentTimeMillis() - info.lastUpdated < AlarmManager.INTERVAL_DAY * 30) {
                            olderGroup.addChild(item);
                            ((FileSummary) olderGroup.getData()).size += info.size;
                        } else {
                            otherGroup.addChild(item);
                            ((FileSummary) otherGroup.getData()).size += info.size;
                        }
                    }
                }
                break;
            default:
                break;
        }

        // 显示非空的分组
        if (apkGroup.children.size() > 0) {
            // Groups are added in this fixed order whatever the order of items, so the list always
            // runs from today to oldest.
            groups.add(apkGroup);
        }
        if (archiveGroup.children.size() > 0) {
            groups.add(archiveGroup);
        }
        if (recentGroup.children.size() > 0) {
            groups.add(recentGroup);
        }
        if (olderGroup.children.size() > 0) {
            groups.add(olderGroup);
        }
        if (otherGroup.children.size() > 0) {
            groups.add(otherGroup);
        }

        adapter = new GroupedFileAdapter(getActivity(), groups);
        adapter.setSelectionListener(refreshListener);
        adapter.setHeaderProvider(groupClickListener);

        listView = (SubPinnedHeaderListView) rootView
                .findViewById(R.id.k1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int s) {
            }

            @Override
            public void onScroll(AbsListView v, int first, int count, int total) {

            }
        });

        // The adapter is linked to the list only after the list has been given the adapter and the
        // click listener.
        adapter.setHeaderListView(listView);
        refreshView();

        return rootView;
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * Removes node from the first group that holds it and subtracts its AppInfo size from that
     * group's summary. It drops the group once it is empty, then refreshes. Example: removing a 4
     * MB entry from a 10 MB group leaves 6 MB. If no group holds the node, nothing changes and no
     * refresh happens.
     */
    public void removeItem(TreeNode node) {
        for (FolderContainer fa : groups) {
            if (fa.removeChild(node)) {
                ((FileSummary)fa.getData()).size -= ((AppInfo)node.getData()).size;

                if(fa.children.size() == 0){
                    groups.remove(fa);
                }
                refreshView();
                // Leaving the loop right away is required, because groups may have just been
                // modified and continuing the for-each would then throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
