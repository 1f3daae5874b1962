/*
 * Lists the apps on the memory-boost ignore list and shows how many there are. Each time the
 * activity starts it registers with EventBus and posts a fallback Counter. The FilterConfig it
 * receives then rebuilds the rows, the list view is told to redraw, and the count label is
 * updated. The list is fetched again on every start, so an app added in WhiteListAddActivity is
 * listed on return.
 */
package com.cyterex.clean.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.NamedItem;
import com.cyterex.clean.model.event.Counter;
import com.cyterex.clean.model.event.FilterConfig;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.DrawableLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

import de.greenrobot.event.EventBus;

/**
 * The memory-boost ignore list: the apps a boost leaves running. A row's button takes the app off
 * the list (WhiteListViewAdapter), the add button opens WhiteListAddActivity.
 */
public class WhiteListViewActivity extends BaseActivity {
    ArrayList<NamedItem> items = new ArrayList<>();
    WhiteListViewAdapter adapter;
    TextView countView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whitelist_view);
        ((TextView) findViewById(R.id.cn)).setText(R.string.wl_title);
        // AQuery finds onReturn by its name through reflection, so that method must stay public
        // and take one View.
        new AQuery(this).id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE)).clicked(this, "onReturn");
        countView = (TextView) findViewById(R.id.wl_count);
        // The tips line shows only when the starting intent carries showTips set to true;
        // otherwise it is hidden.
        findViewById(R.id.wl_tips).setVisibility(getIntent().getBooleanExtra("showTips", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.wl_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WhiteListViewActivity.this, WhiteListAddActivity.class));
            }
        });
        adapter = new WhiteListViewAdapter(this, this);
        ((ListView) findViewById(R.id.q1)).setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The request is posted only after registering, so the FilterConfig that answers it can
        // reach this activity.
        EventBus.getDefault().post(new Counter(Counter.fallbackValue));
    }

    @Override
    protected void onStop() {
        // Unregistering in onStop means no list update arrives while the activity is not visible.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * EventBus delivers this method on the main thread because of its name, so it may change views
     * directly.
     */
    public void onEventMainThread(FilterConfig config) {
        items.clear();
        // The apps the user put on the ignore list, newest first (IgnoreListManager answers the
        // fallback Counter with them in getKeywords).
        for (String packageName : new LinkedHashSet<>(config.getKeywords())) {
            NamedItem item = new NamedItem();
            item.setPath(packageName);
            item.setName(DensityUtil.getAppName(this, packageName));
            item.setLabel(packageName);
            items.add(item);
        }
        Collections.sort(items);
        adapter.notifyDataSetChanged();
        // The count is turned into text first, because setText with a plain int would read it as a
        // resource id.
        countView.setText("" + items.size());
    }

    public void onReturn(View v) {
        finish();
    }
}
