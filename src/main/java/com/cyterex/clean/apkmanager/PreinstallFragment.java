/*
 * Shows the device's preinstalled apps in two groups. Apps whose visible flag is set and whose
 * package is not in AppLists.systemPackages fill the list; the rest are only counted in the
 * footer, which opens PreinstallUnDisabledActivity. onActivityCreated calls initViews, which
 * registers on EventBus, builds the adapter, header and footer, shows the loading view and posts
 * loadApps. loadApps fills both lists and posts refreshViews, which swaps the loading view for the
 * list. Confirming ConfirmDeleteDialog on an item opens that app's details screen, and onResume
 * then re-reads the package's enabled flag and re-sorts.
 */
package com.cyterex.clean.apkmanager;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.PreinstallUnDisabledActivity;
import com.cyterex.clean.apkmanager.PreinstallAdapter.ItemClickListener;
import com.cyterex.clean.cache.OverlayMessenger;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.event.AppListChangedEvent;
import com.cyterex.clean.view.dialog.ConfirmDeleteDialog;
import com.cyterex.clean.view.dialog.ItemConfirmListener;
import com.cyterex.util.AppLists;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.IconLoader;
import com.cyterex.util.DrawableLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreinstallFragment extends CategoryFragment {
	private View rootView;
	private ApplicationEx app;
	/**
	 * allApps is replaced on each loadApps call, while enabledApps and disabledApps are cleared in
	 * place, because the adapter holds enabledApps by reference.
	 */
	private List<AppItem> allApps = null,enabledApps = null,disabledApps = null;
	private ListView listView;
	private PreinstallAdapter adapter;
	private View headerView,footerView;
	/**
	 * Set on confirmation and cleared once onResume has read the package's state.
	 */
	private AppItem selectedApp = null;

	private ItemConfirmListener disableListener = new ItemConfirmListener() {
		@Override
		public void onItemConfirmed(AppItem item) {
			// Kept so that onResume() can re-read this package's enabled flag once the package action
			// screen is left.
			selectedApp = item;
			OverlayMessenger.getInstance(getActivity());

			// The code passed to openAppDetails depends first on isScanned and then, for scanned
			// items, on whether the path contains "data/app".
			if (!item.isScanned()) {
				ApplicationEx.openAppDetails(getActivity(), item.getMessage(),3);
		    }
			else
			{
			if (item.path.contains("data/app")){
				ApplicationEx.openAppDetails(getActivity(), item.getMessage(), 4);

			}else {
				ApplicationEx.openAppDetails(getActivity(), item.getMessage(), 2);
			}
			}

			Analytics.getInstance().logButtonClick("PreInstall-Disable");
		}
	};

	public static PreinstallFragment newInstance(int position) {
		PreinstallFragment sampleDebugFragment = new PreinstallFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index",position);
		sampleDebugFragment.setArguments(bundle);
		return sampleDebugFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dn, container, false);
		return rootView;
	}

	private void initViews() {

		// Resetting here leaves onResume nothing to re-check until a new confirmation.
		selectedApp = null;

		app = (ApplicationEx) getActivity().getApplication();		
		
		// EventBus throws when a subscriber is registered twice, and onDestroy is the only place
		// that unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		allApps = new ArrayList<AppItem>();
		enabledApps = new ArrayList<AppItem>();
		disabledApps = new ArrayList<AppItem>();
		
		// The adapter starts on the empty allApps; loadApps later points it at enabledApps.
		adapter = new PreinstallAdapter(getActivity(), allApps);
		
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		headerView = vi.inflate(R.layout.fd, null);
		
		footerView = vi.inflate(R.layout.fc, null);
		
		listView = (ListView)rootView.findViewById(R.id.o3);
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setSelector(new ColorDrawable(0));

		adapter.setListener(new ItemClickListener() {
			@Override
			public void onItemClick(AppItem item) {
				showOptions(item);
			}
		});
		((TextView)headerView.findViewById(R.id.qu)).setText(String.valueOf(enabledApps.size()));
		((ImageView)headerView.findViewById(R.id.qr)).setImageDrawable(DrawableLoader.load(getActivity(), R.xml.r));
		((TextView)footerView.findViewById(R.id.a35)).setText(String.valueOf(disabledApps.size()));

		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), PreinstallUnDisabledActivity.class));
                Analytics.getInstance().logButtonClick("PreInstall-CannotDisable");
			}
		});
		((TextView)rootView.findViewById(R.id.o1)).setText(getString(R.string.oe, new Object[]{FileSizeFormatter.formatSizeOrZero(adapter.getTotalSize())}));
		
		// Loading state: the progress view is shown and the list hidden until refreshViews
		// reverses both.
		rootView.findViewById(R.id.dm).setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		((TextView)rootView.findViewById(R.id.o1)).setText(R.string.qb);
		// Posting runs loadApps on a later pass of the main thread's queue, after initViews
		// returns and the loading state is set.
		new Handler().post(new Runnable() {
					@Override
					public void run() {
						loadApps();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		ApplicationEx.finishPackageAction();

		if (selectedApp != null && selectedApp.getMessage() != null) {
			try {
				boolean enabled = false;
				// Throws if the package no longer exists; the catch then leaves selectedApp set,
				// so the next resume tries again.
				PackageInfo package_info = getActivity().getPackageManager().getPackageInfo(
						selectedApp.getMessage(),
						PackageManager.GET_SIGNATURES);
				enabled = package_info.applicationInfo.enabled;

				// Storing the enabled flag through setScanned lets arrangeApps move the item
				// between the scanned and unscanned groups.
				selectedApp.setScanned(enabled);
				adapter.arrangeApps();
				adapter.notifyDataSetChanged();

				selectedApp = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void loadApps() {
		// Skips all work if the fragment is detached or its activity is closing, which also covers
		// a posted call that runs late.
		if (getActivity() != null && !getActivity().isFinishing()) {
			allApps = app.getPreinstalledApps();
			
			// A null result leaves both lists, the adapter and the loading view unchanged.
			if(allApps!=null) {
				enabledApps.clear();
				disabledApps.clear();
				Map<String,Long> launchMap = new IconLoader(getActivity()).getAppSizes();

				for(AppItem item : allApps) {
					
					// Keys start with the package name, followed by ':'
					for(String key : launchMap.keySet()) {
						// The first key whose part before ':' equals the package wins; for
						// "com.a:x" the text "com.a" is compared. Items with no matching key keep
						// their current timestamp.
						if(key.split(":")[0].equals(item.message)) {
							item.setTimestamp(launchMap.get(key));
							break;
						}
					}
					
					if(item.visible && !AppLists.systemPackages.contains(item.message)) enabledApps.add(item);
					else disabledApps.add(item);
				}
				
				// The adapter now shares enabledApps, so arrangeApps reorders that list itself.
				adapter.setApps(enabledApps);				
				adapter.arrangeApps();

				// Runs after the current message, when the fragment may already be detached;
				// refreshViews checks for that.
				new Handler().post(new Runnable() {
							@Override
							public void run() {
								refreshViews();
							}
						});
			}
		}
	}

	public void showOptions(AppItem item){
		ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(getActivity(), item);
		dialog.setListener(disableListener);

		// The dialog is skipped for a closing activity, and any other failure in show is caught.
		if (!getActivity().isFinishing()) {
		try {
			dialog.show();
		} catch(Exception ex) { ex.printStackTrace(); }
		}
	}

	@Override
	public void onLoadData() {}

	@Override
	public void onUnloadData() {}

	public void refreshViews() {
		// Updates the views only while the activity is alive and isAdded() holds; otherwise the loading
		// state stays.
		if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {			
			
			// The header and footer counts come from the two lists filled by loadApps; the total
			// comes from getTotalSize, which sums only scanned items.
			adapter.notifyDataSetChanged();

			((TextView)rootView.findViewById(R.id.o1)).setText(getString(R.string.oe, new Object[]{FileSizeFormatter.formatSizeOrZero(adapter.getTotalSize())}));
			
			((TextView)headerView.findViewById(R.id.qu)).setText(String.valueOf(enabledApps.size()));

			((TextView)footerView.findViewById(R.id.a35)).setText(String.valueOf(disabledApps.size()));
			
			rootView.findViewById(R.id.dm).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Any AppListChangedEvent repeats the full load.
     */
    public void onEventMainThread(AppListChangedEvent e) {
        // Events arrive only after initViews has registered, so app is already set when loadApps
        // reads it.
        loadApps();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register call in initViews.
        EventBus.getDefault().unregister(this);
    }
}
