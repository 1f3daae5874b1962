/*
 * Lists installed normal apps that are candidates to move, filled by EventBus events as a scan
 * reports each app. The user checks apps, and confirming opens each app's system settings page. On
 * return, onResume re-reads each pending app's install path and moves relocated ones into the
 * moved list, which the footer opens in its own screen. onAttach reads the page index,
 * onActivityCreated builds the list and registers with EventBus, the events fill the lists, a
 * ScanFinishedEvent picks the final view, and onDestroy unregisters.
 */
package com.cyterex.clean.apkmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.ApkManagerActivity;
import com.cyterex.clean.activity.MovedAppActivity;
import com.cyterex.clean.cache.OverlayMessenger;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.AppType;
import com.cyterex.clean.model.event.AppDataHolder;
import com.cyterex.clean.model.event.ItemRef;
import com.cyterex.clean.model.event.ScanFinishedEvent;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.clean.view.OnItemSelectedListener;
import com.cyterex.clean.view.dialog.CleanConfirmDialog;
import com.cyterex.clean.view.dialog.CleanListener;
import com.cyterex.util.AppIconLoader;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.StorageUtils;
import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ApkMoveFragment extends CategoryFragment {

    /**
     * Only created in onActivityCreated when moving apps is supported and storage is present;
     * until then it is null.
     */
    private FileListAdapter appAdapter;

    /**
     * userApps backs the list adapter. movedApps holds apps reported removable or confirmed moved.
     * pendingApps holds the apps sent to their settings pages and is checked in onResume().
     */
    private List<AppItem> userApps = new ArrayList<AppItem>();
    private List<AppItem> movedApps = new ArrayList<AppItem>();
    private List<AppItem> pendingApps = new ArrayList<AppItem>();

    /**
     * 0 sorts by size, 1 by date and 2 by name. The choice is persisted under "move_def_sort" and
     * restored in onActivityCreated().
     */
    private int sortMode = 0; // TOTAL SIZE
    private ApplicationEx app = null;

    protected int pageIndex = -1;

    /**
     * Both views are set only in the supported branch of onActivityCreated, and
     * updateInstalledCount and updateMovedCount read them directly.
     */
    private View selectAllView;
    private View footerView;

    /**
     * The index is stored under "index" and read back in onAttach(Activity). If the key is missing,
     * pageIndex stays -1.
     */
    public static ApkMoveFragment newInstance(int num) {
        ApkMoveFragment f = new ApkMoveFragment();
        Bundle args = new Bundle();
        args.putInt("index", num);
        f.setArguments(args);

        return f;
    }

    /**
     * Null and empty input give "". Every char below 32 and char 127 becomes a space, so the
     * length is kept; "a\tb" becomes "a b".
     */
    public static String stripControlChars(String s) {
        if (s == null) {
            return "";
        }
        int strlen = s.length();
        if (strlen > 0) {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] < 32 || chars[i] == 127)
                    chars[i] = ' ';
            }
            return new String(chars);
        } else
            return "";
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * A tapped row goes through the same confirm dialog as the Move button, as a one-item list.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            AppItem item = (AppItem) parent.getAdapter().getItem(position);
            List<AppItem> selectedItems = new ArrayList<AppItem>();
            selectedItems.add(item);
            showMoveDialog(selectedItems);
        }
    };

    /**
     * Registered with the activity in onActivityCreated. Positions 0 to 2 store the mode, persist
     * it and re-sort; any other position only refreshes the list.
     */
    private OnItemSelectedListener sortListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(int position) {

            switch (position) {
                case 0:
                    sortMode = position;
                    ApplicationEx.getPrefs((Context) getActivity()).edit().putInt("move_def_sort", position).apply();
                    sortBySize();
                    Analytics.getInstance().logButtonClick("Move-MenuTotalSize");
                    break;
                case 1:

                    sortMode = position;
                    ApplicationEx.getPrefs((Context) getActivity()).edit().putInt("move_def_sort", position).apply();
                    sortByDate();
                    Analytics.getInstance().logButtonClick("Move-MenuDate");
                    break;
                case 2:
                    sortMode = position;
                    ApplicationEx.getPrefs((Context) getActivity()).edit().putInt("move_def_sort", position).apply();
                    sortByName();
                    Analytics.getInstance().logButtonClick("Move-MenuName");
                    break;
                default:
                    break;
            }
            appAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows the plain m5 label when nothing is checked, otherwise m6 filled with the formatted
     * total size of the checked items.
     */
    private void updateMoveButton() {
        final ButtonFlat btnMove = (ButtonFlat) (getView().findViewById(R.id.ib));
        btnMove.setRippleSpeed(100);
        if (appAdapter.getCheckedSize() == 0) {
            btnMove.setText(getString(R.string.m5));
        } else {
            String text = getString(R.string.m6, FileSizeFormatter.formatSizeOrZero(appAdapter.getCheckedSize()));
            btnMove.setText(text);
        }
    }

    private void updateInstalledCount() {
        TextView tvInstalledCount = (TextView) selectAllView.findViewById(R.id.qu);
        tvInstalledCount.setText(String.valueOf(userApps.size()));
    }

    private void updateMovedCount() {
        TextView tvCount = (TextView) footerView.findViewById(R.id.qs);
        tvCount.setText(getString(R.string.m8, movedApps.size()));
    }

    /**
     * Compares getVersion() strings with a Collator for Locale.CHINA, created anew for each
     * comparison. A positive raw comparison gives 1 and an equal one gives 0; every other branch
     * returns -1.
     */
    private void sortByName() {
        Collections.sort(appAdapter.getItems(), new Comparator<AppItem>() {
            public int compare(AppItem friend, AppItem instructor) {
                Collator instance = Collator.getInstance(Locale.CHINA);
                if (instance.compare(friend.getVersion(), instructor.getVersion()) > 0) {
                    return 1;
                } else if (instance.compare(friend.getVersion(), instructor.getVersion()) == 0) {
                    return 0;
                } else {
                    if (instance.compare(stripControlChars(friend.getVersion()).replaceAll("\\s*", ""), stripControlChars(instructor.getVersion()).replaceAll("\\s*", "")) < 0) {
                        return -1;
                    } else if (instance.compare(stripControlChars(friend.getVersion()).replaceAll("\\s*", ""), stripControlChars(instructor.getVersion()).replaceAll("\\s*", "")) == 0) {
                        return -1;
                    } else if (instance.compare(stripControlChars(friend.getVersion()).replaceAll("\\s*", ""), stripControlChars(instructor.getVersion()).replaceAll("\\s*", "")) <= 0) {
                        return -1;
                    } else {
                        return -1;
                    }
                }
            }
        });
    }

    /**
     * Largest data size first, using only the sign of the difference; sizes 5, 20 and 10 end up as
     * 20, 10, 5.
     */
    private void sortBySize() {
        Collections.sort(appAdapter.getItems(), new Comparator<AppItem>() {
            public int compare(AppItem item1, AppItem item2) {
                return item1.getDataSize() - item2.getDataSize() > 0 ? -1
                        : (item1.getDataSize() - item2.getDataSize() < 0 ? 1 : 0);
            }
        });
    }

    /**
     * Orders by getCacheSize() in descending order, using the same sign-of-difference scheme as
     * sortBySize.
     */
    private void sortByDate() {
        Collections.sort(appAdapter.getItems(), new Comparator<AppItem>() {
            public int compare(AppItem item1, AppItem item2) {
                return item1.getCacheSize() - item2.getCacheSize() > 0 ? -1
                        : (item1.getCacheSize() - item2.getCacheSize() < 0 ? 1 : 0);
            }
        });
    }

    /**
     * Attached to every dialog built in showMoveDialog.
     */
    private CleanListener confirmListener = new CleanListener() {
        @Override
        public void onItemsConfirmed(List<AppItem> items) {
            // The settings screens opened below are checked when the fragment comes back, in onResume().
            // The list is kept by reference, so pendingApps.clear() there also empties the
            // caller's list.
            pendingApps = items;
            // The returned instance is not kept.
            OverlayMessenger.getInstance(getActivity());
            for (AppItem item : items) {
                // Opens each app's settings page in turn, passing 9 through to openAppDetails.
                ApplicationEx.openAppDetails(getActivity(), item.getMessage(), 9);
            }
            Analytics.getInstance().logButtonClick("Move-DetailOK");
        }
    };

    /**
     * The adapter reports changes in whether every row is checked; these are mirrored onto the
     * select-all box and the Move button.
     */
    private SelectionListener checkListener = new SelectionListener() {
        @Override
        public void onAllCheckedChanged(boolean isAllChecked) {
            setAllChecked(isAllChecked);
        }
    };

    /**
     * No dialog is shown while the activity is finishing, and a failing show() is only printed.
     */
    private void showMoveDialog(List<AppItem> items) {
        CleanConfirmDialog confirmDialog = new CleanConfirmDialog(getActivity(), items);
        confirmDialog.setListener(confirmListener);
        if (!getActivity().isFinishing()) {
            try {
                confirmDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without selectAllView, which only a completed onActivityCreated() sets up, the box and button are not
     * touched.
     */
    private void setAllChecked(boolean isAllChecked) {
        if (selectAllView != null) {
            CheckBox cbSelectAll = (CheckBox) selectAllView.findViewById(R.id.qv);
            cbSelectAll.setChecked(isAllChecked);
            updateMoveButton();
        }
        // Logged even when selectAllView is not set up.
        if (isAllChecked) {
            Analytics.getInstance().logButtonClick("Move-CheckAll");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dm, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();

        // Without arguments pageIndex stays -1.
        if (args != null) {
            pageIndex = args.getInt("index", -1);
        }
    }

    /**
     * Called by the host activity's onPageSelected when this page is entered; nothing is done
     * here.
     */
    @Override
    public void onLoadData() {

    }

    @Override
    public void onUnloadData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = (ApplicationEx) getActivity().getApplication();

        // Only the mode is restored here; sorting happens as apps arrive in the AppDataHolder
        // handler.
        sortMode = ApplicationEx.getPrefs((Context) getActivity()).getInt("move_def_sort", 0);

        // Turns true at the first non-system package found outside the built-in locations, or
        // through the AppIconLoader check below. A failed package query leaves it false.
        boolean enableApp2Sd = false;

        try {
            List<PackageInfo> packageList = getActivity().getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
            for (PackageInfo pack : packageList) {
                String sourceDir = pack.applicationInfo.sourceDir;
                // Any non-system package installed outside the four built-in app locations means apps can
                // live elsewhere. The loop stops at the first such package.
                if (!sourceDir.startsWith("/data/app") && !sourceDir.startsWith("/system/app") && !sourceDir.startsWith("/system/framework") && !sourceDir.startsWith("/system/priv-app")
                        && (pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    enableApp2Sd = true;
                    // Only ever set to true here.
                    ApplicationEx.getPrefs().edit().putBoolean("support_app2sd", true).apply();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!enableApp2Sd && AppIconLoader.isApp2SdSupported()) {
            enableApp2Sd = true;
        }

        // Both conditions must hold to build the list; otherwise the iw message is shown and no
        // EventBus registration happens.
        if (enableApp2Sd && StorageUtils.hasStorage(getActivity().getBaseContext())) {
            ((ApkManagerActivity) getActivity()).setSizeListener(sortListener);

            try {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                footerView = inflater.inflate(R.layout.fc, null);

                TextView tvCount = (TextView) footerView.findViewById(R.id.qs);
                tvCount.setText(getString(R.string.m8, movedApps.size()));

                // The arrow is hidden, and updateMovedCount then writes the same count text again.
                View ivArrow = footerView.findViewById(R.id.a35);
                ivArrow.setVisibility(View.GONE);
                updateMovedCount();

                // Hands movedApps to the application object before opening MovedAppActivity; with
                // nothing moved, a toast is shown instead.
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (movedApps.size() > 0) {
                            ((ApplicationEx) getActivity().getApplication()).setMovedApps(movedApps);
                            Intent intent = new Intent(getActivity(), MovedAppActivity.class);
                            startActivity(intent);
                        } else {
                            if (!getActivity().isFinishing()) {
                                Toast.makeText(getActivity(), R.string.mo, Toast.LENGTH_LONG).show();
                            }
                        }
                        Analytics.getInstance().logButtonClick("Move-MovedApps");
                    }
                });

                // The footer is added before setAdapter, which older ListView versions require for
                // footers.
                ListView listView = (ListView) getView().findViewById(R.id.wp);
                listView.addFooterView(footerView);
                listView.setOnItemClickListener(itemClickListener);

                // The adapter is handed userApps, which the event handlers and onResume() change before
                // calling notifyDataSetChanged.
                appAdapter = new FileListAdapter(getActivity(), userApps, listView, checkListener);
                listView.setAdapter(appAdapter);

                // Checking the box marks every row in the adapter, refreshes the rows and
                // recomputes the button label.
                selectAllView = getView().findViewById(R.id.qq);
                CheckBox cbSelectAll = (CheckBox) selectAllView.findViewById(R.id.qv);
                cbSelectAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isChecked = ((CheckBox) v).isChecked();
                        appAdapter.setAllChecked(isChecked);
                        appAdapter.notifyDataSetChanged();
                        updateMoveButton();
                    }
                });
                updateInstalledCount();

                View moveBtn = getView().findViewById(R.id.ib);
                moveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends all checked items to the confirm dialog, or shows the ql toast
                        // when none are checked.
                        List<AppItem> items = appAdapter.getCheckedItems();
                        if (items.size() > 0) {
                            showMoveDialog(items);
                        } else {
                            if (!getActivity().isFinishing()) {
                                Toast.makeText(getActivity(), R.string.ql, Toast.LENGTH_LONG).show();
                            }
                        }
                        Analytics.getInstance().logButtonClick("Move-Move");
                    }
                });

                // Shows the dm view and hides the fw list and the dn empty view until a ScanFinishedEvent
                // event picks the final view.
                getView().findViewById(R.id.fw).setVisibility(View.GONE);
                getView().findViewById(R.id.dn).setVisibility(View.GONE);
                getView().findViewById(R.id.dm).setVisibility(View.VISIBLE);

                // Any exception earlier in this block skips registration, so the events never
                // arrive.
                EventBus.getDefault().register(this);

                ((ApkManagerActivity) getActivity()).setSelectionMode(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((ApkManagerActivity) getActivity()).setSelectionMode(true);
            // Unsupported devices or missing storage get only the iw message, and the list is
            // never built.
            showEmptyMessage(getString(R.string.iw));
        }
    }

    /**
     * Shows only the dn empty view and writes the text into its vx child.
     */
    private void showEmptyMessage(String text) {
        getView().findViewById(R.id.fw).setVisibility(View.GONE);
        getView().findViewById(R.id.dn).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.dm).setVisibility(View.GONE);
        TextView tvEmpty = (TextView) getView().findViewById(R.id.dn).findViewById(R.id.vx);
        tvEmpty.setText(text);
    }

    /**
     * Removes the first app with the same getMessage() from each list. The break right after
     * remove is needed, because continuing a for-each loop after removing would throw
     * ConcurrentModificationException.
     */
    public void onEventMainThread(ItemRef itemRef) {
        for (AppItem item : userApps) {
            if (itemRef.getItem().getMessage().equals(item.getMessage())) {
                userApps.remove(item);
                break;
            }
        }
        appAdapter.notifyDataSetChanged();

        for (AppItem item : movedApps) {
            if (itemRef.getItem().getMessage().equals(item.getMessage())) {
                movedApps.remove(item);
                break;
            }
        }
        appAdapter.notifyDataSetChanged();
        updateInstalledCount();
        updateMovedCount();
    }

    /**
     * Shows the list if either list holds an app, otherwise the me message. appAdapter is only
     * null when no registration happened, so it is set here.
     */
    public void onEventMainThread(ScanFinishedEvent unused) {
        if (userApps.size() > 0 || movedApps.size() > 0) {
            appAdapter.notifyDataSetChanged();
            ((ApkManagerActivity) getActivity()).setFilterVisible(true);
            getView().findViewById(R.id.fw).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.dn).setVisibility(View.GONE);
            getView().findViewById(R.id.dm).setVisibility(View.GONE);
        } else {
            showEmptyMessage(getString(R.string.me));
        }
    }

    /**
     * Only installed normal apps are kept. Removable ones go to movedApps and the rest to
     * userApps, with duplicates by getMessage() ignored, so a second event for the same package
     * changes nothing.
     */
    public void onEventMainThread(AppDataHolder holder) {

        AppItem data = holder.getAppData();

        if (data != null && data.getAppType() == AppType.FLAG_NORMAL_APP && data.isInstalled()) {

            if (data.isRemovable()) {

                Boolean exists = false;
                for (AppItem item : movedApps) {
                    if (item.getMessage().equals(data.getMessage())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    movedApps.add(data);
                    updateMovedCount();
                }
            } else {
                Boolean exists = false;
                for (AppItem item : userApps) {
                    if (item.getMessage().equals(data.getMessage())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    userApps.add(data);
                    // Each new app re-sorts the whole list with the current mode, so the order
                    // holds as the scan adds rows.
                    switch (sortMode) {
                        case 0:
                            sortBySize();
                            break;
                        case 1:
                            sortByDate();
                            break;
                        case 2:
                            sortByName();
                            break;
                        default:
                            break;
                    }
                    appAdapter.notifyDataSetChanged();
                    updateInstalledCount();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after the user returns from the settings pages opened by confirmListener.
        if (pendingApps != null && pendingApps.size() > 0) {

            for (AppItem item : pendingApps) {
                try {
                    // A failed lookup, for example for a package no longer installed, is printed,
                    // and that item stays where it was.
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(item.getMessage(), 0);
                    String sourceDir = packageInfo.applicationInfo.sourceDir;
                    // An app now installed outside /data/app and /system/app counts as moved: it
                    // is flagged removable and shifted from userApps to movedApps.
                    if (!sourceDir.startsWith("/data/app") && !sourceDir.startsWith("/system/app")) {
                        item.setRemovable(true);
                        userApps.remove(item);
                        movedApps.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pendingApps.clear();
            appAdapter.notifyDataSetChanged();
            updateInstalledCount();
            updateMovedCount();
        } else {
            // appAdapter is null when onActivityCreated() did not build the list, so the refresh is skipped then.
            if (appAdapter != null) {
                appAdapter.notifyDataSetChanged();
                updateInstalledCount();
                updateMovedCount();
            }
        }

        // Runs on every resume, even when the list was never built, and colours the button with
        // the same theme mapping the activity uses.
        final ButtonFlat btnMove = (ButtonFlat) (getView().findViewById(R.id.ib));
        btnMove.setRippleSpeed(100);
        int theme = Integer.parseInt(ApplicationEx.getPrefs((Context) getActivity()).getString("theme", "0"));
        if (theme == 0) {
            btnMove.setBackgroundResource(R.color.cl);
        } else if (theme == 1) {
            btnMove.setBackgroundResource(R.color.cm);
        } else if (theme == 2) {
            btnMove.setBackgroundResource(R.color.cn);
        } else if (theme == 3) {
            btnMove.setBackgroundResource(R.color.co);
        } else {
            btnMove.setBackgroundResource(R.color.cp);
        }
        // setAllChecked below may replace this label with the checked-size text whenever
        // selectAllView exists.
        btnMove.setText(getString(R.string.m5));
        // Only unchecks the select-all box. The per-row checks in the adapter stay as they are,
        // and updateMoveButton reads its label from them.
        setAllChecked(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the EventBus call at the end of onActivityCreated(), which may never have run, hence the
        // isRegistered(this) check first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
