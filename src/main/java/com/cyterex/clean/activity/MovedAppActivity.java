/*
 * Lists the apps returned by ApplicationEx.getMovedApps. Tapping one remembers it and opens that
 * package's details screen with request code 10. When the user comes back, onResume looks the
 * package up again and drops it from the list once it is installed under /data/app or /system/app,
 * or is gone; only in the first case does it also post an AppDataHolder event.
 */
package com.cyterex.clean.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.event.AppDataHolder;
import com.cyterex.clean.view.dialog.ItemSelectListener;
import com.cyterex.util.DrawableLoader;
import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MovedAppActivity extends BaseActivity {

    private List<AppItem> apps = null;

    /**
     * Set by the item listener, read by the next onResume and then cleared, so only the app opened
     * from this screen is rechecked.
     */
    private AppItem selectedApp = null;
    private AppOptionsAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aw);
        apps = ((ApplicationEx) getApplication()).getMovedApps();
        adapter = new AppOptionsAdapter(this, apps, new ItemSelectListener() {
            @Override
            public void onItemSelected(AppItem item) {
                selectedApp = item;
                // getMessage() is the value passed as the package name both here and to
                // getPackageInfo in onResume.
                ApplicationEx.openAppDetails(MovedAppActivity.this, item.getMessage(), 10);
            }
        });

        ListView listView = (ListView) this.findViewById(R.id.lr);
        listView.setAdapter(adapter);

        final AQuery viewFinder = new AQuery(this);
        viewFinder.find(R.id.cn).text(R.string.m9);
        // The white-tinted back image in the top bar finishes this screen.
        viewFinder.find(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE)).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the app's source dir is under /data/app or /system/app again, it is removed from
        // the list, marked not removable, and announced on the bus. If the package is no longer
        // installed, it is removed from the list; on other lookup errors the item stays.
        if (null != selectedApp) {
            try {
                String dir = getPackageManager().getPackageInfo(selectedApp.getMessage(), PackageManager.GET_SIGNATURES).applicationInfo.sourceDir;
                if (dir.startsWith("/data/app") || dir.startsWith("/system/app")) {
                    apps.remove(selectedApp);
                    // Marked not removable before posting, so bus subscribers receive the updated
                    // item.
                    selectedApp.setRemovable(false);
                    EventBus.getDefault().post(new AppDataHolder(selectedApp));
                    adapter.notifyDataSetChanged();
                }
            } catch (PackageManager.NameNotFoundException e) {
                apps.remove(selectedApp);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cleared on every resume so that a later resume without a new selection does no lookup.
        selectedApp = null;
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
