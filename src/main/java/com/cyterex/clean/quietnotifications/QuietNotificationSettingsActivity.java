/*
 * Lets the user pick which installed apps are whitelisted for quiet notifications and whether the
 * feature is on. onCreate scans installed packages on a background thread and marks each as
 * enabled from the stored white list. It posts the result as an ItemListHolder over EventBus, and
 * onEventMainThread sorts enabled items ahead of disabled ones into items. Saving writes the
 * enabled and disabled package names as comma-separated lists, stores the switch flag and posts
 * EventBus events. The not-first-time flag picks the mode: on a first visit the switch only
 * changes screenSwitch until apply or leave, while later taps write the preference at once.
 */
package com.cyterex.clean.quietnotifications;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.BaseActivity;
import com.cyterex.clean.apkmanager.NotificationListFragment;
import com.cyterex.clean.model.bean.NotificationItem;
import com.cyterex.clean.model.entry.SortableNodeList;
import com.cyterex.clean.service.NotificationMonitorService;
import com.cyterex.util.AppIconLoader2;
import com.cyterex.util.AppLists;
import com.cyterex.util.DrawableLoader;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class QuietNotificationSettingsActivity extends BaseActivity implements RefreshCallback {

    /**
     * Used to read the quiet-notification preferences when deciding whether held notifications
     * should be released.
     */
    private ApplicationEx application;
    /**
     * Taken from QuietNotificationPrefs.getPrefs; holds "quiet_notifications_switch", which the
     * switch writes directly after the first visit.
     */
    private SharedPreferences sharedPreferences;
    private View closeBtn;
    private ListView listView;
    private View emptyView;
    private View switchButton;
    private View container;
    private ProgressBar progressBar;
    private View applyButton;
    private QuietNotificationAdapter adapter;
    /**
     * Protected package names, matched as substrings against each package when the stored white
     * list contains the "%%%%" marker.
     */
    private List<String> keywords;
    /**
     * On/off state shown by the switch and written by saveSettings; it starts true, so a first
     * visit shows the feature as on.
     */
    private boolean screenSwitch = true;
    /**
     * Read once in onCreate from the "quiet_notifications_not_first" flag; saveSettings sets that
     * flag but does not change this field.
     */
    private boolean isNotFirstTime = false;
    /**
     * Set to 1 when launched from QuietNotificationsActivity, which makes close and back reopen
     * that list; 0 otherwise.
     */
    private int source = 0;

    /**
     * True hides the container and false shows it, so the container is visible only while the
     * switch is off.
     */
    private void setContainerVisible(boolean save){
        if (save) container.setVisibility(View.GONE);
        else container.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early unless notification access is granted and the stored switch is on; otherwise
     * posts an AppInfoHolder for each held notification whose package is whitelisted.
     */
    private void postWhiteListedNotifications(){
        if (!NotificationListFragment.isNotificationAccessEnabled(getApplicationContext())
                || !application.getQuietNotificationPrefs().getBoolean("quiet_notifications_switch", false))
        {
            return;
        }
        String str = ((ApplicationEx) getApplication()).getQuietNotificationPrefs().getString("quiet_notifications_white_list", "");
        // Works on a copy, so removing entries inside the loop never changes
        // NotificationMonitorService.quietNotifications.
        List quietNotifications = new ArrayList<>(NotificationMonitorService.quietNotifications);
        if (quietNotifications.size() > 0) {
            // Unlike the loader's substring test, this is an exact match against each
            // comma-separated entry.
            List asList = Arrays.asList(str.split(","));
            Iterator listIterator = quietNotifications.listIterator();
            while(listIterator.hasNext()) {
                com.cyterex.clean.model.bean.NotificationItem monitor = (NotificationItem) listIterator.next();
                if (asList.contains(monitor.getPackageName())) {
                    listIterator.remove();
                    EventBus.getDefault().post(new AppInfoHolder(monitor));
                }
            }
        }
    }

    /**
     * Three outcomes: on during a first visit sets the switch and posts AppListState(true, empty
     * list); on later only sets the switch; off sets it false and posts
     * QuietNotificationsPlaceholder.
     */
    private void saveSettings () {
        // Any exception is swallowed, leaving whatever steps already ran in effect.
        try {
            saveLists();
            // Set on every save, so the next visit opens in the later mode with the apply button
            // hidden.
            QuietNotificationPrefs.setFlag(getApplicationContext(), "quiet_notifications_not_first", true);
            if (screenSwitch && !isNotFirstTime){
                QuietNotificationPrefs.setFlag(getApplicationContext(), "quiet_notifications_switch", true);
                EventBus.getDefault().post(new AppListState(true, new ArrayList()));
            }
            else if (screenSwitch && isNotFirstTime){
                QuietNotificationPrefs.setFlag(getApplicationContext(), "quiet_notifications_switch", true);
            }
            else {
                QuietNotificationPrefs.setFlag(getApplicationContext(), "quiet_notifications_switch", false);
                EventBus.getDefault().post(new QuietNotificationsPlaceholder());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from the switch only in the later mode, right after the preference was toggled, so on
     * reflects the new value.
     */
    private void refreshSwitch() {
        boolean on = sharedPreferences.getBoolean("quiet_notifications_switch", false);
        if (!isNotFirstTime){
            switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.m0));
            container.setVisibility(View.GONE);
        }
        else {
            if (on){
                screenSwitch = true;
                switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.m0));
                // When on, it posts AppListState(true, ...); when off, it posts both
                // AppListState(false, ...) and QuietNotificationsPlaceholder.
                EventBus.getDefault().post(new AppListState(true, new ArrayList()));
            }else {
                screenSwitch = false;
                switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.lz));
                EventBus.getDefault().post(new AppListState(false, new ArrayList()));
                EventBus.getDefault().post(new QuietNotificationsPlaceholder());
            }
        }
        setContainerVisible(screenSwitch);
    }

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.b6);
        source = getIntent().getIntExtra("fromQuietNotificationsActivity",0);
        application = (ApplicationEx) getApplication();
        closeBtn = findViewById(R.id.o4);
        listView = findViewById(R.id.o7);
        emptyView = findViewById(R.id.o9);
        switchButton = findViewById(R.id.gl);
        ImageView settingIcon = findViewById(R.id.o5);
        progressBar = findViewById(R.id.jv);
        applyButton = findViewById(R.id.b5);
        container = findViewById(R.id.o8);

        // Chooses between first-visit and later behaviour for the switch, the apply button and
        // saveSettings.
        isNotFirstTime = QuietNotificationPrefs.getFlag(getApplicationContext(), "quiet_notifications_not_first");
        // Allocated before the loader thread starts, so onEventMainThread always has a list to
        // fill.
        items = new ArrayList<QuietNotificationItem>();
        adapter = new QuietNotificationAdapter(this,this);
        // Registered before the thread is started, so the ItemListHolder it posts has a subscriber
        // to reach.
        EventBus.getDefault().register(this);
        adapter.setCallback(this);
        keywords = new ArrayList<String>();
        sharedPreferences = QuietNotificationPrefs.getPrefs(this);

        // The apply button appears only on a first visit; later visits save through close or back.
        if (isNotFirstTime){
            applyButton.setVisibility(View.GONE);
        }else {
            applyButton.setVisibility(View.VISIBLE);
        }

        settingIcon.setImageDrawable(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE));
        // Stays false until the package list arrives, so close or back before loading saves
        // nothing.
        needSave = false;
        // Filled before the thread starts because the thread reads keywords.
        keywords.addAll(AppLists.getProtectedPackages());
        // Package scanning and label lookup run off the main thread; only the finished list
        // crosses back through EventBus.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<QuietNotificationItem> itemList = new ArrayList<QuietNotificationItem>();
                try {
                    final PackageManager pm = getPackageManager(); //获取packagemanager
                    List<PackageInfo> packages = pm.getInstalledPackages(0); //获取所有已安装程序的包信息（包名、versionName、versionCode等）

                    for (int i = 0; i < packages.size(); i++) {
                        PackageInfo packageInfo = packages.get(i);
                        // Only non-updated system apps count as system: FLAG_SYSTEM with
                        // FLAG_UPDATED_SYSTEM_APP gives false, so an updated system app is listed
                        // like a user app.
                        boolean isSystem =(packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 &&
                                (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;

                        final String pkgName = packageInfo.packageName;
                        // Keeps user apps and protected system apps, then drops anything in the
                        // common-package list.
                        if ((!isSystem || AppLists.getProtectedPackages().contains(pkgName)) && !AppLists.getCommonPackages().contains(pkgName)) {
                            final String labelPack = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
                            QuietNotificationItem item = new QuietNotificationItem();
                            // mark the package as enabled when it matches the stored white list
                            String whiteList = QuietNotificationPrefs.getWhiteList(QuietNotificationSettingsActivity.this);
                            // The "%%%%" marker makes the protected keywords decide which packages
                            // start enabled.
                            if (whiteList.contains("%%%%")) {
                                for (int j = 0; j < keywords.size(); j++) {
                                    if (pkgName.contains(keywords.get(j))) {
                                        item.setEnabled(true);
                                        item.setSortOrder(1);
                                        break;
                                    }
                                }
                            }
                            else {
                                List<String> sList = new ArrayList<String>();
                                // Matching is by substring: a stored entry "com.foo" enables
                                // "com.foo.bar". An empty stored string splits into one empty
                                // entry, and every name contains "", so every package would start
                                // enabled.
                                for (String s: whiteList.split(",")){
                                    sList.add(s);
                                }
                                for (int j = 0; j < sList.size(); j++) {
                                    if (pkgName.contains(sList.get(j))) {
                                        item.setEnabled(true);
                                        item.setSortOrder(1);
                                        break;
                                    }
                                }
                            }
                            item.setLabel(labelPack);
                            item.setPackageName(pkgName);
                            itemList.add(item);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                ItemListHolder ilh = new ItemListHolder(itemList);
                EventBus.getDefault().post(ilh);
            }
        }).start();

        // Initial switch state, set the same way as refreshSwitch but without posting any events.
        boolean on = sharedPreferences.getBoolean("quiet_notifications_switch", false);
        // On a first visit screenSwitch keeps its initial true and the container stays hidden.
        if (!isNotFirstTime){
            switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.m0));
            container.setVisibility(View.GONE);
        }
        else {
            if (on){
                screenSwitch = true;
                switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.m0));
            }else {
                screenSwitch = false;
                switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.lz));
            }
        }

        setContainerVisible(screenSwitch);

        // this is for add the header view before list rendering
        LayoutInflater vi = LayoutInflater.from(this);
        View listHeader = vi.inflate(R.layout.fi, null);
        listView.addHeaderView(listHeader);

        listView.setAdapter(adapter);

        // Later visits persist each tap and let refreshSwitch post events; a first visit only
        // flips screenSwitch, which is written on apply or leave.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNotFirstTime){
                    boolean on = sharedPreferences.getBoolean("quiet_notifications_switch", false);

                    // Stores the inverse of the current value: a stored false becomes true.
                    sharedPreferences.edit().putBoolean("quiet_notifications_switch",on ? false : true).apply();
                    refreshSwitch();
                }
                else {
                    if (screenSwitch){
                        screenSwitch = false;
                        switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.lz));
                        Analytics.getInstance().logButtonClick("QuietSetting-SettingOff");
                    }else {
                        screenSwitch = true;
                        switchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.m0));
                        Analytics.getInstance().logButtonClick("QuietSetting-SettingOn");
                    }
                    setContainerVisible(screenSwitch);
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only after the list has loaded, so an empty items list is never written
                // from here.
                if (needSave) {
                    saveSettings();
                }
                // return to the quiet notifications list
                if (source == 1){
                    startActivity(new Intent(QuietNotificationSettingsActivity.this,QuietNotificationsActivity.class));
                }
                finish();
                Analytics.getInstance().logButtonClick("QuietSetting-OnBack");
            }
        });

        // While the list moves, icon loading is paused and the adapter uses its cache; at idle
        // both are restored and the rows redraw so skipped icons get loaded.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // This is a field on a shared singleton, so the pause also affects other
                        // users of AppIconLoader2 until the list goes idle.
                        AppIconLoader2.getInstance().enabled = false;
                        adapter.setUseCache(true);
                        break;
                    case SCROLL_STATE_IDLE:
                        AppIconLoader2.getInstance().enabled = true;
                        adapter.setUseCache(false);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }
    /**
     * Enabled items come first, then disabled ones; saveLists reads this list to build both stored
     * lists.
     */
    ArrayList<QuietNotificationItem> items;

    /**
     * EventBus calls this on the main thread with the list the loader thread posted.
     */
    public void onEventMainThread(ItemListHolder ilh) {
        needSave = true;
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        final ArrayList<QuietNotificationItem> target1 = new ArrayList<QuietNotificationItem>();// target1- disabled item list,
        final ArrayList<QuietNotificationItem> target2 = new ArrayList<QuietNotificationItem>();// target2- enabled item list

        QuietNotificationItem packageInfo;
        for (int j = 0; j < ilh.items.size(); j++) {
            packageInfo = ilh.items.get(j);
            if (packageInfo.isEnabled())
                target2.add(packageInfo);
            else
                target1.add(packageInfo);
        }
        // Labels are compared with a Collator for Locale.CHINA. On a tie, the labels passed
        // through SortableNodeList.sanitizeName with all whitespace removed decide.
        Comparator comparator = new Comparator() {
            public int compareItems(QuietNotificationItem first, QuietNotificationItem second) {
                Collator collator = Collator.getInstance(Locale.CHINA);
                int result = collator.compare(first.getLabel(), second.getLabel());
                if (result != 0) {
                    return result;
                }
                return collator.compare(SortableNodeList.sanitizeName(first.getLabel()).replaceAll("\\s*", ""), SortableNodeList.sanitizeName(second.getLabel()).replaceAll("\\s*", ""));
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((QuietNotificationItem) o1, (QuietNotificationItem) o2);
            }
        };
        //sort enable list and disable list
        Collections.sort(target2, comparator);
        Collections.sort(target1, comparator);
        items.clear();
        items.addAll(target2);
        items.addAll(target1);

        // on first use, show the number of apps that are not whitelisted
        if (!QuietNotificationPrefs.getFlag(getApplicationContext(), "quiet_notifications_not_first")) {
            int whitelistSize = target1.size();
            Toast.makeText(QuietNotificationSettingsActivity.this, getResources().getString(R.string.p3, whitelistSize), Toast.LENGTH_SHORT).show();
        }

        // Safe to clear because addAll already copied the references into items.
        target1.clear();
        target2.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
        // Apply saves without checking needSave, so tapping it before the list loads stores
        // "no_notification" for both lists.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logButtonClick("QuietSetting-Apply");
                saveSettings();
                finish();
            }
        });
    }

    /**
     * Gate for saving from close and back, set once the package list has been delivered.
     */
    private boolean needSave;

    @Override
    public void onDestroy() {
        // Unregistered here to match the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Adapter callback; redraws the rows after an item changes.
     */
    @Override
    public void onDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: items a (enabled), b (disabled), c (enabled) store white list "a,c," and back list
     * "b,", with a trailing comma; an empty list is stored as "no_notification".
     */
    void saveLists() {
        // save enable white list
        StringBuffer stringBuffer = new StringBuffer();
        // save disable white list
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEnabled()) {
                stringBuffer.append(items.get(i).getPackageName());
                stringBuffer.append(",");
            } else {
                sb.append(items.get(i).getPackageName());
                sb.append(",");
            }
        }
        String whiteList = stringBuffer.toString();
        if (whiteList.equals(""))
            whiteList = "no_notification";

        String backList = sb.toString();
        if (backList.equals(""))
            backList = "no_notification";

        QuietNotificationPrefs.setWhiteList(this, whiteList);
        QuietNotificationPrefs.setBackList(this, backList);
        // Runs before saveSettings writes the switch flag, so its switch check sees the value
        // stored before this save.
        postWhiteListedNotifications();
    }

    /**
     * Saves once the list has loaded; when launched from the notification list it returns there,
     * otherwise normal back handling applies.
     */
    @Override
    public void onBackPressed() {
        // Both the close button and back save only once the list has loaded.
        if (needSave) {
            saveSettings();
        }
        // return to the quiet notifications list
        if (source == 1){
            startActivity(new Intent(QuietNotificationSettingsActivity.this,QuietNotificationsActivity.class));
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

}
