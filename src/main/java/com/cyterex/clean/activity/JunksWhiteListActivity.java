/*
 * Shows the junk-cleaning whitelist from IgnoreListManager as a pinned-header list of up to three
 * groups, in this order: paths, packages and descriptions. loadGroups wraps each whitelist entry
 * in a JunkChildItem under its group and skips empty groups. When all three sources are empty, it
 * hides the list and shows the empty view. initList then attaches the adapter and the click
 * listener. Tapping a group header toggles its tracking state, and tapping a child does nothing.
 */
package com.cyterex.clean.activity;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.IgnoreListManager;
import com.cyterex.clean.model.entry.KeyValueEntry;
import com.cyterex.clean.model.entry.TreeNode;
import com.cyterex.clean.view.HeaderAwareItemClickListener;
import com.cyterex.clean.model.adapter.SubPinnedHeaderListView;
import com.cyterex.util.DrawableLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JunksWhiteListActivity extends BaseActivity {

	JunksWhiteListAdapter adapter;
	List<JunkGroupItem> groups;

	View listView;
	View emptyView;
	public TextView emptyText;
	public TextView titleView;
	private AQuery viewHelper;
	private SubPinnedHeaderListView pinnedListView;

	/**
	 * A group tap looks up the group with child index -1, flips its tracking state and redraws.
	 * The list is redrawn even when no group is found.
	 */
	HeaderAwareItemClickListener itemClickListener = new HeaderAwareItemClickListener() {

		@Override
		public final void onGroupClick(AdapterView adapterView, View view,
				int groupPosition, long id) {
			JunksWhiteListAdapter listAdapter = (JunksWhiteListAdapter) adapterView
					.getAdapter();
			JunkGroupItem group = (JunkGroupItem) listAdapter
					.getChild(groupPosition, -1);
			if (group != null) {
				if (group.isTracking()) {
					group.disableTracking();
				} else {
					group.enableTracking();
				}
			}
			listAdapter.notifyDataSetChanged();
		}

		@Override
		public final void onChildClick(AdapterView adapterView, View view,
				int groupPosition, int childPosition, long id) {
		}
	};

	/**
	 * Falls back to the ir drawable for an empty name, for a failed lookup such as an uninstalled
	 * package, or for a null icon.
	 */
	public Drawable getAppIcon(String packageName) {
		PackageManager packageManager = getPackageManager();
		Drawable defaultIcon = getResources().getDrawable(R.drawable.ir);
		if (TextUtils.isEmpty(packageName))
			return defaultIcon;
		try {
			Drawable appIcon = packageManager
					.getApplicationIcon(packageName);
			if (appIcon != null)
				return appIcon;
		} catch (Exception e) {
		}
		return defaultIcon;
	}

	/**
	 * Rebuilds groups on each call. A group's iconType and its entries' type share one code: 0 for
	 * paths, 1 for packages, 2 for descriptions. Package and description entries use value as
	 * summary, name as packageName and label as title, while path entries carry only the path as
	 * summary.
	 */
	public void loadGroups() {
		groups = new ArrayList<JunkGroupItem>();
		JunkGroupItem path = new JunkGroupItem(this);
		JunkGroupItem app = new JunkGroupItem(this);
		JunkGroupItem desc = new JunkGroupItem(this);

		CategoryInfo pathCategoryInfo = new CategoryInfo(this);
		CategoryInfo appCategoryInfo = new CategoryInfo(this);
		CategoryInfo descCategoryInfo = new CategoryInfo(this);

		List<String> pathItems = IgnoreListManager.getInstance(this)
				.getWhitelistPathList();
		List<KeyValueEntry> appItems = IgnoreListManager.getInstance(this)
				.getPackageWhitelistItems();
		List<KeyValueEntry> descriptItems = IgnoreListManager
				.getInstance(this).getDescriptWhitelistItems();

		int pathLen = pathItems.size();
		if (pathLen > 0) {
			pathCategoryInfo.title = getString(R.string.k0);
			pathCategoryInfo.iconType = 0;
			path.setData(pathCategoryInfo);

			Iterator<String> pathItemIter = pathItems.iterator();
			while (pathItemIter.hasNext()) {
				String p = pathItemIter.next();
				TreeNode childItem = new JunkChildItem(this);
				JunkEntry entry = new JunkEntry(this);
				entry.summary = p;
				entry.type = 0;
				childItem.setData(entry);
				path.addChild(childItem);
			}
			groups.add(path);
		}

		int appListLen = appItems.size();
		if (appListLen > 0) {
			appCategoryInfo.title = getString(R.string.k2);
			appCategoryInfo.iconType = 1;
			app.setData(appCategoryInfo);

			Iterator<KeyValueEntry> appItemIter = appItems.iterator();
			while (appItemIter.hasNext()) {
				KeyValueEntry p = appItemIter.next();
				TreeNode childItem = new JunkChildItem(this);
				JunkEntry entry = new JunkEntry(this);
				entry.summary = p.value;
				entry.packageName = p.name;
				entry.title = p.label;
				entry.type = 1;
				childItem.setData(entry);
				app.addChild(childItem);
			}
			groups.add(app);
		}

		int descriptLen = descriptItems.size();
		if (descriptLen > 0) {
			descCategoryInfo.title = getString(R.string.k3);
			descCategoryInfo.iconType = 2;
			desc.setData(descCategoryInfo);

			Iterator<KeyValueEntry> descItemIter = descriptItems.iterator();
			while (descItemIter.hasNext()) {
				KeyValueEntry p = descItemIter.next();
				TreeNode childItem = new JunkChildItem(this);
				JunkEntry entry = new JunkEntry(this);
				entry.summary = p.value;
				entry.packageName = p.name;
				entry.title = p.label;
				entry.type = 2;
				childItem.setData(entry);
				desc.addChild(childItem);
			}
			groups.add(desc);

		}

		// Needs emptyView to be set already, which onCreate does before initList.
		emptyText = (TextView) emptyView.findViewById(R.id.vx);
		emptyText.setText(R.string.k_);

		// The list is hidden and the empty view shown only when all three sources are empty.
		if ((pathLen == 0) && (appListLen == 0) && (descriptLen == 0)) {
			listView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.VISIBLE);
		}

		adapter = new JunksWhiteListAdapter(this, this, groups);
	}

	/**
	 * loadGroups must run first so that the adapter exists before it is attached. The adapter is
	 * then given the list view through setHeaderListView.
	 */
	public void initList() {
		loadGroups();
		pinnedListView = (SubPinnedHeaderListView) this.findViewById(R.id.k1);
		pinnedListView.setAdapter(adapter);
		pinnedListView.setOnItemClickListener(itemClickListener);
		adapter.setHeaderListView(pinnedListView);
	}

	public void finish() {
		super.finish();
	}

	/**
	 * The title, empty view and list view are looked up before initList because loadGroups uses
	 * emptyView and listView.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.aq);
		this.titleView = (TextView) super.findViewById(R.id.cn);
		this.emptyView = super.findViewById(R.id.dn);
		this.listView = this.findViewById(R.id.k1);
		this.titleView.setText(R.string.k9);

		viewHelper = new AQuery(this);
		viewHelper
				.id(R.id.d0)
				.image(DrawableLoader.load(this, R.xml.o)
						.tint(-1)).clicked(this, "onReturn");

		this.initList();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.getInstance().logCountEvent(getClass().getSimpleName());
	}

	public void onReturn(View v) {
		this.finish();
	}
}
