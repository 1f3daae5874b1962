/*
 * Shows the preinstalled apps that are hidden or listed in AppLists.systemPackages, under a header
 * that shows their count. onCreate reads the application's preinstalled list and copies the
 * matching non-null items into visibleApps. It wraps that list in an InstalledAppAdapter and then
 * sorts the adapter's items by version with MyComp. Tapping a row opens an AppStatusDialog for
 * that item, and choosing the app in the dialog calls ApplicationEx.openAppDetails with the item's
 * message. The list header takes position 0, so every row position is one past its adapter index.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.view.dialog.AppSelectListener;
import com.cyterex.clean.view.dialog.AppStatusDialog;
import com.cyterex.util.DrawableLoader;
import com.cyterex.util.AppLists;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PreinstallUnDisabledActivity extends BaseActivity {
    private InstalledAppAdapter adapter;
    private ApplicationEx app;
    private List<AppItem> allApps = null;
    private List pendingList = null;
    private View headerView;
    private List visibleApps = null;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position 0 is the list header
            if(position > 0) {
                // Subtracting one maps the list position to the adapter index, because the header
                // shifts every row down by one: position 3 reads adapter item 2.
                AppStatusDialog appStatusDialog = new AppStatusDialog(PreinstallUnDisabledActivity.this, PreinstallUnDisabledActivity.this.adapter.getAppInfo(position - 1));

                appStatusDialog.setAppListener(PreinstallUnDisabledActivity.this.actionListener);
                // The dialog is not shown once the activity is finishing, and a failure in show()
                // is printed instead of crashing the screen.
                if (!PreinstallUnDisabledActivity.this.isFinishing()) {
                    try {
                        appStatusDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private AppSelectListener actionListener = new AppSelectListener() {
        @Override
        public final void onAppSelected(AppItem item) {
            // The 0 is passed through to openAppDetails unchanged; this class gives it no meaning
            // of its own.
            ApplicationEx.openAppDetails(PreinstallUnDisabledActivity.this, item.getMessage(), 0);
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.b3);
        this.app = (ApplicationEx) getApplication();
        // This may return null, and the loop below then adds nothing, so the screen shows an empty
        // list with a count of 0.
        this.allApps = this.app.getPreinstalledApps();
        this.pendingList = new ArrayList();
        this.visibleApps = new ArrayList();
        if (this.allApps != null) {
            Iterator iterator = this.allApps.iterator();

            while (iterator.hasNext()) {
                AppItem appItem = (AppItem) iterator.next();

                // An item is kept when its visible flag is false, or when its message is in the
                // system package list even if it is visible. Null entries are skipped.
                if ((appItem != null) && (!appItem.visible || AppLists.systemPackages.contains(appItem.message))) {
                    this.visibleApps.add(appItem);
                }
            }
        }

        this.adapter = new InstalledAppAdapter(this, this.visibleApps);
        findViewById(R.id.dm).setVisibility(View.GONE);
        findViewById(R.id.o3).setVisibility(View.VISIBLE);
        this.headerView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.fd, null);
        ((ImageView) this.headerView.findViewById(R.id.qr)).setImageDrawable(DrawableLoader.load(this.headerView.getContext(), R.xml.r));
        ListView listView = (ListView) findViewById(R.id.o3);

        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(this.headerView);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this.itemClickListener);
        TextView textView = (TextView) this.headerView.findViewById(R.id.qs);

        textView.setText(getResources().getString(R.string.es));
        textView.setTextColor(getResources().getColor(R.color.dz));
        ((TextView) this.headerView.findViewById(R.id.qu)).setText(String.valueOf(this.visibleApps.size()));
        findViewById(R.id.o1).setVisibility(View.GONE);
        findViewById(R.id.o2).setVisibility(View.GONE);
        AQuery viewFinder = new AQuery(this);

        viewFinder.id(R.id.o0).text(R.string.et);
        viewFinder.id(R.id.cn).clicked(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                finish();
            }
        });

        // The sort reorders the list returned by getItems in place. notifyDataSetChanged is then
        // needed so the rows redraw in the new order.
        Collections.sort(this.adapter.getItems(), new MyComp());
        this.adapter.notifyDataSetChanged();

    }

    /**
     * This comparator orders AppItems by version string with the locale's default Collator. The
     * raw Comparator interface means every element must be an AppItem, or the cast in compare
     * throws.
     */
    private class MyComp implements Comparator {
        private Collator collator;

        public MyComp()
        {
            this.collator = Collator.getInstance();
        }

        /**
         * The versions are compared with control characters turned to spaces and all whitespace
         * removed, giving -1, 0 or 1, so two versions differing only in spacing come out 0. A raw
         * comparison above zero compares the items the other way round and negates the result.
         */
        public int compareItems(AppItem item1, AppItem item2){

            if (this.collator.compare(item1.getVersion(), item2.getVersion()) <= 0)
            {
                if (this.collator.compare(sanitizeText(item1.getVersion()).replaceAll("\\s*", ""), sanitizeText(item2.getVersion()).replaceAll("\\s*", "")) == 0)
                    return  0;
                else{
                    // This is reached only when the cleaned strings differ, so a result below zero
                    // means item1 sorts first.
                    if (this.collator.compare(sanitizeText(item1.getVersion()).replaceAll("\\s*", ""), sanitizeText(item2.getVersion()).replaceAll("\\s*", "")) < 0)
                    {

                        return -1;
                    }
                    else {
                        if(this.collator.compare(sanitizeText(item1.getVersion()).replaceAll("\\s*", ""), sanitizeText(item2.getVersion()).replaceAll("\\s*", "")) == 0)
                        {
                            return 0;
                        }
                        else if (this.collator.compare(sanitizeText(item1.getVersion()).replaceAll("\\s*", ""), sanitizeText(item2.getVersion()).replaceAll("\\s*", "")) <= 0)
                        {
                            return  0;
                        }
                        else
                        {
                            return  1;
                        }
                    }
                }
            }
            else
            {
                return -compareItems(item2, item1);
            }
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareItems((AppItem)obj1, (AppItem)obj2);
        }
    }

    // Replaces control characters with spaces
    static String sanitizeText(final String message) {
        // Null and empty input both give an empty string, so callers never get null back.
        if (message == null || message.length() <= 0) {
            return "";
        }
        final char[] charArray = message.toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            // Characters below the space (codes 0 to 31) and DEL (127) each become a space, so the
            // length never changes. For example, "1.0\t2" becomes "1.0 2", and after the caller
            // strips whitespace it reads "1.02".
            if (charArray[i] < ' ' || charArray[i] == '\u007f') {
                charArray[i] = ' ';
            }
        }
        return new String(charArray);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A count event named after the simple class name is logged on every resume, not only the
        // first.
        Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // unregister is called only when isRegistered reports this instance as registered, and it
        // runs before super.onDestroy.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
