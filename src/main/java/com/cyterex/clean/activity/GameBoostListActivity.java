/*
 * Lists installed, launchable apps in two sections, games and other apps, so the user can add them
 * to a saved boost list. onCreate builds the lists, loads the saved list from the "boost_games"
 * preference, and then posts ScanAppsEvent. AppDataHolder events then deliver apps one at a time,
 * LabelRecord events sort an already collected app into a section, and ScanFinishedEvent hides the
 * jc view. addBoostGame appends to the saved list, drops the app from every visible list, persists
 * the JSON and posts NameHolder. An intent flag chooses between add mode and manage mode, and that
 * choice decides whether the shortcut control is offered.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.GamePackageChecker;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.AppType;
import com.cyterex.clean.model.event.LabelRecord;
import com.cyterex.clean.model.event.ScanAppsEvent;
import com.cyterex.clean.model.event.AppDataHolder;
import com.cyterex.clean.model.event.NameHolder;
import com.cyterex.clean.model.event.ScanFinishedEvent;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.clean.view.ListViewForScrollView;
import com.cyterex.util.AppIconLoader;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.IconLoader;
import com.cyterex.util.DrawableLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameBoostListActivity extends BaseActivity {

	/**
	 * One saved boost entry. The label and icon are resolved when the entry is built, and only
	 * packageName and launchTime are written back to preferences.
	 */
	private class BoostGameEntry {
		String packageName;
		String label;
		Drawable icon;
		Date launchTime;
	}

	private AQuery viewHelper;
	private ApplicationEx application;
	private Dialog shortcutDialog;
	private TextView statusText;
	/**
	 * Every app accepted from AppDataHolder events, including ones already in the boost list. It
	 * is used to drop repeat events and is the list that LabelRecord events search.
	 */
	private List<AppItem> installedApps;
	/**
	 * Apps that GamePackageChecker reports as games and that are not yet boosted. It is passed to
	 * boostedGamesAdapter in onCreate, and the code only changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<AppItem> boostedGames;
	private List<AppItem> ordinaryGames;
	/**
	 * In-memory copy of the "boost_games" preference, filled by loadBoostGames and extended by
	 * addBoostGame.
	 */
	private List<BoostGameEntry> boostHistory;
	
	private GameBoostAdapter boostedGamesAdapter;
	private GameBoostAdapter ordinaryGamesAdapter;
	
	/**
	 * Removes only the first item whose message equals the package and returns at once. Returning
	 * right after the removal keeps the for-each loop from advancing over the changed list, which
	 * would throw ConcurrentModificationException. Lists are refreshed only when something was
	 * removed.
	 */
	private void removeByPackage(List<AppItem> appItemList, String packageName){
		for(AppItem item : appItemList){
			if(item.message.equals(packageName)){
				appItemList.remove(item);
				refreshLists();
				return;
			}
		}
	}
	
	/**
	 * Add mode is the default and holds unless the intent sets "gameboost_manage_mode" to true.
	 */
	private boolean isAddMode(){
		return !getIntent().getBooleanExtra("gameboost_manage_mode", false);
	}
	
    /**
     * Reads a JSON array such as [{"package":"a.b","time":1000}] and rebuilds boostHistory from
     * it, keeping only packages that IconLoader still reports as installed. Entries for removed
     * apps are dropped here and leave storage at the next saveBoostGames.
     */
    private void loadBoostGames(){
		String jsonStr = ApplicationEx.getPrefs((Context) this).getString("boost_games", "");
		boostHistory.clear();
		// A missing or empty preference leaves the history empty.
		if(TextUtils.isEmpty(jsonStr)){
			return;
		}
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for(int i = 0; i < jsonArray.length(); i ++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String packageName = jsonObj.getString("package");
				if(IconLoader.isInstalled(this, packageName)){
					Date launchTime = new Date(jsonObj.getLong("time"));
					BoostGameEntry entry = new BoostGameEntry();
					entry.packageName = packageName;
					entry.label = DensityUtil.getAppName(this, packageName);
					entry.icon = AppIconLoader.getIcon(this, packageName);
					entry.launchTime = launchTime;
					boostHistory.add(entry);
				}
			}
		} catch (Exception e) {
			// A malformed element ends the loop, and entries parsed before it stay loaded.
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear search by package name; null never matches.
	 */
	private boolean containsBoostGame(String packageName){
		if(packageName == null){
			return false;
		}
		for(BoostGameEntry e : boostHistory){
			if(e.packageName.equals(packageName)){
				return true;
			}
		}
		return false;
	}
	
    /**
     * Writes boostHistory back as a JSON array of package and time objects, replacing the whole
     * preference value. apply() stores it asynchronously.
     */
    private void saveBoostGames(){
		JSONArray jsonArray = new JSONArray();
		try {
			for (BoostGameEntry entry : boostHistory) {
				if(entry.equals("onetapadditem")){
					continue;
				}
				JSONObject e = new JSONObject();
				e.put("package", entry.packageName);
				// Time is stored as epoch milliseconds, which loadBoostGames reads back with
				// getLong.
				e.put("time", entry.launchTime.getTime());
				jsonArray.put(e);
			}
			ApplicationEx.getPrefs((Context) this).edit().putString("boost_games", jsonArray.toString()).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any exception during the scan is swallowed and reported as not found.
	 */
	private boolean isInInstalledApps(String packageName){
		try {
			for (AppItem item : installedApps) {
				if(item.message.equals(packageName)){
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * A section's header view is hidden when its list is empty. Otherwise the list is sorted
	 * ascending by getVersion(), with null items or null values comparing as equal, and the count
	 * label gets the size, so 3 games shows "3".
	 */
	private void refreshLists(){
		if(boostedGames.size() == 0){
			viewHelper.id(R.id.jf).gone();
		} else {
			viewHelper.id(R.id.jf).visible();
            Collections.sort(boostedGames, new Comparator() {
				public int compareItems(AppItem item1, AppItem item2) {
					if ((item1 == null) || (item2 == null) || (item1.getVersion() == null) || (item2.getVersion() == null))
						return 0;
					return item1.getVersion().compareTo(item2.getVersion());
				}

				@Override
				public int compare(Object obj1, Object obj2) {
					return compareItems((AppItem) obj1, (AppItem) obj2);
				}
			});
			viewHelper.id(R.id.ji).text(boostedGames.size()+"");
		}
		// Adapters are notified even when their list is empty, so removed rows disappear.
		boostedGamesAdapter.notifyDataSetChanged();
		
		if(ordinaryGames.size() == 0){
			viewHelper.id(R.id.jk).gone();
		} else {
			viewHelper.id(R.id.jk).visible();	
			Collections.sort(ordinaryGames, new Comparator() {
				public int compareItems(AppItem item1, AppItem item2) {
					if ((item1 == null) || (item2 == null) || (item1.getVersion() == null) || (item2.getVersion() == null))
						return 0;
					return item1.getVersion().compareTo(item2.getVersion());
				}

				@Override
				public int compare(Object obj1, Object obj2) {
					return compareItems((AppItem) obj1, (AppItem) obj2);
				}
			});
			viewHelper.id(R.id.jn).text(ordinaryGames.size()+"");
		}
		ordinaryGamesAdapter.notifyDataSetChanged();
	}
	/**
	 * Does nothing for null, for an already boosted package, or for a package with no launch
	 * intent. Otherwise it records the current time, removes the package from both sections and
	 * from installedApps, saves the whole history, and posts NameHolder with the package name.
	 */
	public void addBoostGame(String packageName) {
		try {
			if(packageName == null || containsBoostGame(packageName)){
				return;
			}
			PackageManager packageManager = getPackageManager();
			Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
			if(launchIntent == null){
				return;
			}
			BoostGameEntry entry = new BoostGameEntry();
			entry.packageName = packageName;
			entry.label = DensityUtil.getAppName(this, packageName);
			entry.icon = AppIconLoader.getIcon(this, packageName);
			entry.launchTime = new Date(System.currentTimeMillis());
			boostHistory.add(entry);
			// After the package leaves installedApps, a later AppDataHolder for it is accepted
			// again. containsBoostGame then keeps it out of both sections.
			removeByPackage(boostedGames, packageName);
			removeByPackage(ordinaryGames, packageName);
			removeByPackage(installedApps, packageName);
			saveBoostGames();
			EventBus.getDefault().post((new NameHolder(packageName)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In manage mode, broadcasts a launcher request to remove a shortcut to
	 * GameBoostShortcutActivity and records "gameboost_shortcut_created". It then broadcasts a
	 * request to install a new one with "duplicate" set to false. The confirmation dialog is shown
	 * in both modes unless the activity is finishing, and the c1 control is hidden afterwards.
	 */
	public void onAddShortcut(View view){
		if (!isAddMode()) {
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.setComponent(new ComponentName(this
					.getPackageName(), GameBoostShortcutActivity.class
					.getName()));

			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.j9));
			intent.setComponent(new ComponentName(this
					.getPackageName(), GameBoostShortcutActivity.class
					.getName()));
			intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
			super.sendBroadcast(intent,null);
			ApplicationEx.getPrefs((Context) this).edit().putBoolean("gameboost_shortcut_created", true).apply();

			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.setClassName(this, (GameBoostShortcutActivity.class.getName()));
			// The installed shortcut starts GameBoostShortcutActivity with "gameboost_work_mode"
			// set to false and clears its task on launch.
			launchIntent.putExtra("gameboost_work_mode", false);
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

			shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this, R.drawable.ko));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.j9));
			shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			this.sendBroadcast(shortcut);
		}
		// The dialog is not shown while the activity is finishing.
		if(!super.isFinishing()){
			shortcutDialog.show();
		}
		viewHelper.id(R.id.c1).gone();
	}
	
	public void onBack(View view){
		finish();
	}

	@Override
	public void onBackPressed() {
		onBack(null);
	}
	
	/**
	 * The lists are created before registering with EventBus because the event handlers add to
	 * them. Both adapters receive these same list objects.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.an);
		viewHelper = new AQuery(this);
		application = ApplicationEx.getInstance();
		installedApps = new ArrayList<AppItem>();
		boostedGames = new ArrayList<AppItem>();
		ordinaryGames = new ArrayList<AppItem>();
		boostHistory = new ArrayList<BoostGameEntry>();
		// The guard avoids registering the same subscriber twice, which EventBus rejects with an
		// exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		viewHelper.id(R.id.jg).image(DrawableLoader.load(this, R.xml.r));
		viewHelper.id(R.id.jl).image(DrawableLoader.load(this, R.xml.r));
		
		ListViewForScrollView boostedGamesContentList = (ListViewForScrollView)super.findViewById(R.id.jj);
		boostedGamesAdapter= new GameBoostAdapter(this, this, boostedGamesContentList, boostedGames);
		boostedGamesContentList.setAdapter(boostedGamesAdapter);
		
		ListViewForScrollView ordinaryGamesContentList = (ListViewForScrollView)findViewById(R.id.jo);
		ordinaryGamesAdapter = new GameBoostAdapter(this, this, ordinaryGamesContentList, ordinaryGames);
		ordinaryGamesContentList.setAdapter(ordinaryGamesAdapter);
		
		viewHelper.id(R.id.e4).clicked(this, "onBack").text(R.string.ez);
		
		viewHelper.id(R.id.e3).clicked(this, "onBack")
		.image(DrawableLoader.load(this, R.xml.o).tint(-1));
		
		viewHelper.id(R.id.is).clicked(this, "onAddShortcut");
		statusText = (TextView)super.findViewById(R.id.jd);
		TextView tips = (TextView) super.findViewById(R.id.ir);
		
		tips.setText(Html.fromHtml(getString(R.string.gd)));

		LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
		View dialogView = inflater.inflate(R.layout.c_, null);
		new AQuery(dialogView).id(R.id.st)
		.text(R.string.j3);

		((TextView)dialogView.findViewById(R.id.su)).setText(Html.fromHtml(getString(R.string.j8)));
		shortcutDialog = new Dialog(this, R.style.ex);
		shortcutDialog.setContentView(dialogView);
		shortcutDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		ButtonFlat button = (ButtonFlat) dialogView.findViewById(R.id.sx);
        button.setRippleSpeed(50.0F);
        // The button color comes from the "color" preference, or 0 when it is unset.
        button.setBackgroundColor(ApplicationEx.getPrefs((Context) this).getInt("color", 0));
		button.setText(getResources().getString(R.string.n8));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shortcutDialog.dismiss();
			}
		});
		
		// The scan is requested only after the saved history is loaded, so containsBoostGame can
		// keep already boosted apps out of both sections as results arrive.
		installedApps.clear();
		boostedGames.clear();
		ordinaryGames.clear();
		loadBoostGames();
		EventBus.getDefault().post(new ScanAppsEvent());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from holding a reference to the destroyed activity.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}
	
    /**
     * Finds the first collected app whose message equals event.label and files it under games or
     * other apps according to GamePackageChecker. A label with no collected app is ignored.
     */
    public void onEventMainThread(LabelRecord event){
    	for (AppItem item : installedApps) {
			if ((item == null) || TextUtils.isEmpty(item.message)
					|| !item.message.equals(event.label)) {
				continue;
			}
			if(GamePackageChecker.isGamePackage(this, event.label)){
				boostedGames.add(item);
			} else {
				ordinaryGames.add(item);
			}
			refreshLists();
			break;
		}
    }
    
    /**
     * When the scan ends, hides the jc view and scrolls the page back to the top.
     */
    public void onEventMainThread(ScanFinishedEvent event){
		viewHelper.id(R.id.jc).visibility(View.GONE);
		ScrollView scrollView = (ScrollView) super.findViewById(R.id.bu);
        scrollView.smoothScrollTo(0, 0);
	}
	
    /**
     * Accepts one scanned app unless it is null, a system app, already collected, not launchable,
     * or one package excluded by name. The status line shows the app's getVersion() text. Boosted
     * apps are recorded in installedApps but kept out of both sections.
     */
    public void onEventMainThread(AppDataHolder event){
		try {
			AppItem pref = event.getAppData();
			if(pref == null 
					|| pref.getAppType() == AppType.FLAG_SYSTEM_APP
					|| isInInstalledApps(pref.message)){
				return;
			}
			PackageManager packageManager = getPackageManager();
			Intent launchIntent = packageManager.getLaunchIntentForPackage(pref.message);
			if(launchIntent == null){
				return;
			}
			if(pref.message.equals("com.quick.gamebooster")){
				return;
			}
			statusText.setText(getString(R.string.uo, pref.getVersion()));
			if(!containsBoostGame(pref.message)){
				if(GamePackageChecker.isGamePackage(this, pref.message)){
					boostedGames.add(pref);
				} else {
					ordinaryGames.add(pref);
				}
			}
			installedApps.add(pref);
			refreshLists();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			boolean visible = isAddMode();
			if(!visible){
				if(getIntent().getBooleanExtra("showcreateshortcut", true)){
					visible = true;
				} else {
					visible = false;
				}
			} else {
				visible = false;
			}
			if(visible){
				viewHelper.id(R.id.c1).visible();
			} else {
				viewHelper.id(R.id.c1).gone();
			}
		} catch (Exception e) {
		}
		Analytics.getInstance().logCountEvent(getClass().getSimpleName());
	}
	
}
