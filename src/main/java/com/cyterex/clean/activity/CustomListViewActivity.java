/*
 * Lists the stored custom scan folders: onCreate loads them once from CustomFolderStore into
 * items, which the adapter shows, and removeList is the adapter's route back to delete one. Adding
 * goes through another activity and finishes this one, so the list is reloaded when this screen is
 * opened again.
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
import com.cyterex.clean.cache.CustomFolderStore;
import com.cyterex.clean.model.bean.ScanOption;
import com.cyterex.util.DrawableLoader;

import java.util.ArrayList;

/**
 * Lists the user's custom scan folders (CustomFolderStore). A row opens the type picker, its
 * delete button removes it, and the add button opens CustomListAddActivity.
 */
public class CustomListViewActivity extends BaseActivity {
    private ArrayList<ScanOption> items;
    private CustomListViewAdapter adapter;
    private View emptyView;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);
        ((TextView) findViewById(R.id.cn)).setText(R.string.gz);
        // AQuery binds the click by method name, so onReturn must stay public, take a View and
        // keep its name.
        new AQuery(this).id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(Color.WHITE)).clicked(this, "onReturn");
        emptyView = findViewById(R.id.dn);
        ((TextView) emptyView.findViewById(R.id.vx)).setText(R.string.gx);
        listView = (ListView) findViewById(R.id.ge);
        findViewById(R.id.custom_list_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CustomListViewActivity.this, CustomListAddActivity.class));
                finish();
            }
        });
        items = CustomFolderStore.listCustomFolders(this);
        adapter = new CustomListViewAdapter(this, this, items);
        listView.setAdapter(adapter);
        refreshEmptyView();
    }

    /**
     * Called by the adapter's delete button.
     */
    public void removeList(int position) {
        // The store is given the same list the adapter shows, so after it changes items the
        // adapter and the empty view are refreshed from that list.
        CustomFolderStore.removeFolder(this, items, position);
        adapter.notifyDataSetChanged();
        refreshEmptyView();
    }

    private void refreshEmptyView() {
        // Exactly one of the empty message and the list is visible at a time.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void onReturn(View v) {
        finish();
    }
}
