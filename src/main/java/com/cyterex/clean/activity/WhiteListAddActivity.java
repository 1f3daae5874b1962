/*
 * Shows installed apps, each labelled by whether its package is in a set supplied by a
 * FilterConfig event. onStart registers on EventBus, loads the installed packages into allApps on
 * a background thread, and then posts a Counter. A FilterConfig delivered on the main thread
 * supplies the hidden, candidate and labelled package sets. buildAppList turns these into the item
 * list, which is sorted before the adapter is attached. While the list scrolls, icon loading is
 * limited to the cache.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.NamedItem;
import com.cyterex.clean.model.event.Counter;
import com.cyterex.clean.model.event.FilterConfig;

import com.androidquery.AQuery;
import com.cyterex.util.AppIconLoader2;
import com.cyterex.util.DrawableLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WhiteListAddActivity extends BaseActivity {
    ArrayList<NamedItem> allApps = null;
    ArrayList<NamedItem> sortedApps = null;
    private ListView listView;
    WhiteListAddAdapter adapter;

    /**
     * These three collections are all replaced by each FilterConfig. Hidden packages are left out,
     * candidates are listed first without repeats, and membership in whiteListPackages picks the
     * label.
     */
    private List hiddenPackages = new ArrayList();
    private List<String> candidatePackages = new ArrayList();
    private Set<String> whiteListPackages = new HashSet();

    /**
     * This builds one item per installed package, with the visible label as the name and the
     * package name as the path. An exception ends the loop and returns the items gathered so far.
     */
    public ArrayList<NamedItem> loadInstalledApps() {
        ArrayList<NamedItem> npis = new ArrayList<NamedItem>();
        try {
            PackageManager pm = getPackageManager();
            List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
            for (PackageInfo pi : installedPackages) {
                NamedItem npi = new NamedItem();
                npi.setName(pi.applicationInfo.loadLabel(pm).toString());
                npi.setPath(pi.packageName);
                npis.add(npi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return npis;
    }


    public ArrayList<NamedItem> buildAppList() {
        ArrayList<NamedItem> apps = new ArrayList();

        Collection<NamedItem> appResult = new ArrayList<NamedItem>();
        Collection<NamedItem> noAppResult = new ArrayList<NamedItem>();

        PackageManager pm = getPackageManager();

        Resources r = getResources();

        // A null candidate ends the whole pass, so any candidates after it are skipped. A package
        // that is not installed throws, and that exception is caught, so the package is left out.
        if (candidatePackages.size() > 0) {
            for (String cp : candidatePackages) {
                if (cp == null) {
                    break;
                }
                NamedItem item = new NamedItem();
                try {
                    ApplicationInfo info = pm.getApplicationInfo(cp, 0);
                    if (info != null) {
                        item.setPath(cp);
                        item.setName(info.loadLabel(pm).toString());
                        if (whiteListPackages.contains(cp)) {
                            item.setLabel(r.getString(R.string.b9));
                        } else {
                            item.setLabel(r.getString(R.string.bb));
                        }
                    }

                    if (whiteListPackages.contains(cp)) {
                        noAppResult.add(item);
                    } else {
                        appResult.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // allApps must already be loaded when this runs. Unnamed apps and this app itself are
        // skipped, as are hidden packages and candidates, so no candidate appears twice.
        for (NamedItem ni : allApps) {
            String npName = ni.getName();
            if (npName == null || npName.isEmpty() || ni.getPath().equals(this.getPackageName())) {
                continue;
            } else {
                String packageName = ni.getPath();
                if (!hiddenPackages.contains(packageName) && !candidatePackages.contains(packageName)) {
                    if (whiteListPackages.contains(packageName)) {
                        ni.setLabel(r.getString(R.string.b9));
                        noAppResult.add(ni);
                    } else {
                        ni.setLabel(r.getString(R.string.bb));
                        appResult.add(ni);
                    }
                }
            }
        }

        // Unlabelled items come first; for example, candidates [a], set {a,b} and apps a, b, c
        // give [c, a, b]. The sort in onEventMainThread then reorders the list by NamedItem's
        // compareTo.
        apps.addAll(appResult);
        apps.addAll(noAppResult);
        return apps;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg);

        // The adapter is created here but only attached to the list after a FilterConfig has been
        // handled.
        adapter = new WhiteListAddAdapter(this, this);

        listView = (ListView) findViewById(R.id.q1);
        listView.setVisibility(View.VISIBLE);

        findViewById(R.id.pz).setVisibility(View.GONE);
        findViewById(R.id.ga).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.cn)).setText(R.string.b6);
        new AQuery(this).id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Icons are only loaded while the list is at rest
                switch (scrollState) {
                    // Idle re-enables the loader and redraws, so rows drawn from the cache during
                    // scrolling get their real icons; touch scrolling and flinging both switch to
                    // cache only.
                    case SCROLL_STATE_IDLE:
                        AppIconLoader2.getInstance().enabled = true;
                        adapter.setCacheOnly(false);
                        adapter.notifyDataSetChanged();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        AppIconLoader2.getInstance().enabled = false;
                        adapter.setCacheOnly(true);
                        break;
                    case SCROLL_STATE_FLING:
                        AppIconLoader2.getInstance().enabled = false;
                        adapter.setCacheOnly(true);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * All three package sets are swapped in before the list is rebuilt and sorted, and the adapter
     * is attached only after that.
     */
    public void onEventMainThread(FilterConfig i) {
        this.hiddenPackages = i.getIncludes();
        this.candidatePackages = i.getKeywords();
        this.whiteListPackages = i.getExcludes();
        this.sortedApps = buildAppList();
        Collections.sort(sortedApps);
        this.listView.setAdapter(adapter);

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        // onStart runs on each return to the foreground, so the guard prevents a second
        // registration, and the app list is loaded again each time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // allApps is written on this plain thread and later read on the main thread by
        // buildAppList; the Counter is posted only after the load finishes.
        new Thread(new Runnable() {

            @Override
            public void run() {
                allApps = loadInstalledApps();
                EventBus.getDefault().post(new Counter());
            }
        }).start();

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
