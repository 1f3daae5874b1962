/*
 * Shows a grid of games the user has picked for boosting, kept as a JSON array under the
 * boost_games preference, and opens a boost screen when one is tapped. onCreate builds the views,
 * reads the saved list through loadGames, registers with EventBus and a close-system-dialogs
 * receiver, and starts a native ad load. The adapter reads gameEntries directly, so each change to
 * that list is followed by refreshGrid, which sorts it by label and redraws; additions and
 * removals then call saveGames to persist it. The mode field switches rows between opening games
 * and removing them. During the first launch, AppDataHolder events add detected games and
 * ScanFinishedEvent saves them.
 */
package com.cyterex.clean.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.cyterex.clean.AdConfig;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.NativeAdLoader;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.GamePackageChecker;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.AppType;
import com.cyterex.clean.model.callback.SelectionListener;
import com.cyterex.clean.model.event.LabelRecord;
import com.cyterex.clean.model.event.NameHolder;
import com.cyterex.clean.model.event.ScanAppsEvent;
import com.cyterex.clean.model.event.AccessibilityEnabledEvent;
import com.cyterex.clean.model.event.HomeKeyEvent;
import com.cyterex.clean.model.event.AppDataHolder;
import com.cyterex.clean.model.event.ScanFinishedEvent;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.service.accessibility.PowerAccessibilityService;
import com.cyterex.clean.view.ButtonFlat;
import com.cyterex.clean.view.MyGridView;
import com.cyterex.clean.view.TouchEventListener;
import com.cyterex.clean.view.dialog.TwoButtonDialog;
import com.cyterex.clean.view.dialog.TwoButtonListener;
import com.cyterex.util.AppIconLoader;
import com.cyterex.util.DisplayUtils;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.IconLoader;
import com.cyterex.util.DrawableLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class GameBoostActivity extends BaseActivity {
    /**
     * Intent extra key read in onCreate; when it carries FROM_SOURCE_WARNING, onCreate logs a
     * notification click and both back paths reopen MainActivity on tab 2 before finishing.
     */
    static final String FROM_WARNING= "fromWarning";

    static final int FROM_SOURCE_WARNING= 3;

    /**
     * One grid cell: package name, display label, cached icon and the time it was added, which
     * saveGames writes out in milliseconds. Ordering uses the label alone, so two entries with the
     * same label compare equal and keep their relative order under the stable Collections.sort in
     * refreshGrid.
     */
    private class GameEntry implements Comparable {
        String packageName;
        String label;
        Drawable icon;
        Date addedTime;

        public final int compareByName(GameEntry gameEntry) {
            // Lower-casing both labels keeps the grid alphabetical regardless of capitals: plain
            // compareTo would put "Zuma" before "bowling" because 'Z' is 90 and 'b' is 98, while
            // the lower-cased "bowling" sorts first.
            return label.toLowerCase().compareTo(gameEntry.label.toLowerCase());
        }

        @Override
        public int compareTo(Object obj) {
            return compareByName((GameEntry)obj);
        }
    }

    /**
     * Created in initAds and destroyed in onDestroy; it stays null when the inflater lookup in
     * initAds fails.
     */
    private NativeAdLoader adLoader= null;
    private Dialog shortcutDialog;
    /**
     * Set from the gameboost_manage_mode extra in handleIntent and passed on to
     * GameBoostListActivity when the add button opens it.
     */
    private boolean manageMode= false;
    private static final int MODE_NORMAL = 1;
    private static final int MODE_MANAGE = 2;
    /**
     * Read by the adapter on every bind: 2 (MODE_MANAGE) shows remove buttons and turns icon and
     * action-text taps into removals; any other value, including the 3 that several handlers pass,
     * binds rows to open the game.
     */
    private int mode= MODE_NORMAL;
    /**
     * Package of the last tapped game; onPowerBoost sends it as gamepackage, so before any tap it
     * sends this initial value.
     */
    private String selectedPackage= "";
    private boolean firstRun= true;
    /**
     * Cleared when a shortcut is created or requested, and passed to GameBoostListActivity as
     * showcreateshortcut.
     */
    private boolean showShortcut= true;
    private int fromWarning;
    private AQuery viewFinder;
    /**
     * Backing list for the adapter; it is created in onCreate before the grid receives the
     * adapter, because the grid may ask for getCount as soon as it is attached.
     */
    private List<GameEntry> gameEntries;
    private ApplicationEx app;
    private MyGridView gameGrid;
    private RelativeLayout adView;
    private LinearLayout adContainer;
    /**
     * Apps already handled from AppDataHolder events during the first-run scan, used to ignore
     * repeat events for the same package.
     */
    private List<AppItem> installedApps;
    private BaseAdapter adapter = new BaseAdapter() {
        // Listeners are shared by all rows; each recovers its GameEntry from the view tag that
        // getView sets, so one instance serves every cell.
        private View.OnClickListener removeListener = new View.OnClickListener() {
            public void onClick(View v) {
                removeGame(((GameEntry) v.getTag()).packageName);
            }
        };
        private View.OnClickListener openListener = new View.OnClickListener() {
            public void onClick(View v) {
                openGame(((GameEntry) v.getTag()).packageName);
            }
        };
        // Returning true consumes the long press, so the view's click listener does not run when
        // the finger lifts, even though the rebind in manage mode may have set it to remove.
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                setMode(2);
                return true;
            }
        };

        // Fallback lookup for an entry with no cached icon; it returns null when the package
        // cannot be found, and getView then shows the system default icon.
        private Drawable loadAppIcon(String packageName) {
            Drawable iconDrawable = null;

            try {
                PackageManager pm = GameBoostActivity.this.getPackageManager();
                // Any lookup failure is swallowed and yields null.
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

                if (info != null) {
                    iconDrawable = info.loadIcon(pm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return iconDrawable;
        }

        public int getCount() {
            return GameBoostActivity.this.gameEntries.size();
        }

        public Object getItem(int position) {
            return GameBoostActivity.this.gameEntries.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        // Cells are recycled through ViewHolder, so every property that depends on the entry or
        // the mode is set again on each bind; leaving one out would let a reused cell keep another
        // entry's listener, tag or visibility.
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = GameBoostActivity.this.getLayoutInflater().inflate(R.layout.gc, parent, false);
                holder = new ViewHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.y8);
                holder.iconView = (ImageView) convertView.findViewById(R.id.y6);
                holder.removeButton = (ImageView) convertView.findViewById(R.id.y7);
                holder.titleView = (TextView) convertView.findViewById(R.id.y9);
                holder.actionText = (TextView) convertView.findViewById(R.id.y_);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GameEntry entry = (GameEntry) GameBoostActivity.this.gameEntries.get(position);
            // The onetapadditem package is drawn as a blank cell; saveGames also leaves it out of
            // the stored list.
            if (entry.packageName.equals("onetapadditem")) {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.titleView.setVisibility(View.INVISIBLE);
                holder.actionText.setVisibility(View.INVISIBLE);
                holder.removeButton.setVisibility(View.INVISIBLE);
            } else {
                // The icon is stored on the entry after the first lookup, so later rebinds of the
                // same entry skip PackageManager.
                if (entry.icon == null) {
                    entry.icon = loadAppIcon(entry.packageName);
                }

                if (entry.icon != null) {
                    holder.iconView.setImageDrawable(entry.icon);
                } else {
                    holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
                }

                holder.titleView.setText(entry.label);
                if (GameBoostActivity.this.mode != 2) {
                    holder.removeButton.setVisibility(View.GONE);
                } else {
                    holder.removeButton.setVisibility(View.VISIBLE);
                }

                holder.removeButton.setTag(entry);
                holder.removeButton.setOnClickListener(this.removeListener);
                // In normal mode all four views open the game and the action text shows the open
                // label; in manage mode the icon and action text remove the game instead and show
                // the remove label.
                if (GameBoostActivity.this.mode != MODE_MANAGE) {
                    holder.iconView.setOnClickListener(this.openListener);
                    holder.titleView.setOnClickListener(this.openListener);
                    holder.container.setOnClickListener(this.openListener);
                    holder.actionText.setOnClickListener(this.openListener);
                    holder.actionText.setText(GameBoostActivity.this.getString(R.string.dn));
                } else {
                    holder.iconView.setOnClickListener(this.removeListener);
                    holder.actionText.setOnClickListener(this.removeListener);
                    // Container and title taps are cleared in manage mode, so only the remove
                    // button, icon and action text react to a short tap there.
                    holder.container.setOnClickListener(null);
                    holder.titleView.setOnClickListener(null);
                    holder.actionText.setText(GameBoostActivity.this.getString(R.string.h8));
                }

                // Tags are refreshed on every bind because a recycled view still carries the entry
                // of the cell it showed before.
                holder.iconView.setTag(entry);
                holder.actionText.setTag(entry);
                holder.container.setTag(entry);
                holder.titleView.setTag(entry);
                // Long press on icon, title or cell switches to manage mode; the action text has
                // no long-press listener.
                holder.iconView.setOnLongClickListener(this.longClickListener);
                holder.titleView.setOnLongClickListener(this.longClickListener);
                holder.container.setOnLongClickListener(this.longClickListener);
            }

            return convertView;
        }

        // Caches the five child views of one cell so findViewById runs only when a new cell is
        // inflated.
        class ViewHolder {
            RelativeLayout container;
            ImageView iconView;
            TextView titleView;
            ImageView removeButton;
            TextView actionText;
        }
    };
    /**
     * Created in onCreate and unregistered in onDestroy; stays null if creating or registering it
     * threw.
     */
    private BroadcastReceiver homeKeyReceiver = null;

    /**
     * Back first leaves manage mode by moving to mode 3, which rebinds rows to open games, without
     * closing; a later back closes the screen, reopening MainActivity first when launched from the
     * warning notification.
     */
    public void onBackPressed() {
        if (mode == 2) {
            setMode(3);
        } else {
            if (fromWarning == 3) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(67108864);
                intent.putExtra("mainpageTab", 2);
                intent.putExtra("animator", false);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Empties the list of handled apps so every app from the coming scan is considered again, then
     * posts ScanAppsEvent.
     */
    private void clearInstalledApps() {
        installedApps.clear();
        EventBus.getDefault().post(new ScanAppsEvent());
    }

    /**
     * Only a real change redraws, so repeated calls with the current mode do nothing.
     */
    private void setMode(int newMode) {
        if (mode != newMode) {
            mode = newMode;
            refreshGrid();
        }
    }

    /**
     * Runs on a new background thread and calls the listener on that same thread, not the main
     * one. It walks the application's known labels, keeps those GamePackageChecker accepts,
     * shuffles them and asks for a shortcut when at least one game was found and
     * gameboost_shortcut_created is still false. An exception during the walk keeps the packages
     * found so far.
     */
    public static void scanGamePackages(final Context context, final SelectionListener listener) throws Exception {
        // A null listener fails before the thread starts, so the caller gets the exception
        // directly.
        if (listener == null) {
            throw new Exception("Listener is not set");
        } else {
            (new Thread() {
                public final void run() {
                    List packages = new ArrayList();
                    boolean createShortcut = false;

                    try {
                        Iterator iterator = ApplicationEx.getInstance().getAppLabels().keySet().iterator();

                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }

                            String entry = (String) iterator.next();
                            if (GamePackageChecker.isGamePackage(context, entry)) {
                                packages.add(entry);
                                createShortcut = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Seeded from nanoTime so each call produces a different order of the same
                    // packages.
                    Collections.shuffle(packages, new Random(System.nanoTime()));
                    // Two games found with the flag already true gives false; the flag still false
                    // with no games found also gives false; only games found with the flag false
                    // gives true.
                    createShortcut = ApplicationEx.getPrefs(ApplicationEx.getInstance()).getBoolean("gameboost_shortcut_created", false) ? false : createShortcut;
                    listener.onSelectionChanged(createShortcut, packages);
                }
            }).start();
        }
    }

    /**
     * Starts the package's launcher activity; a package without a launch intent is skipped and
     * other failures are only logged.
     */
    public static void launchGame(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With gameboost_manage_mode true, the grid is set to mode 3 so rows still open games, and
     * both header views e4 and e3 act as back, e3 being shown with a tinted icon; otherwise the
     * grid is set to normal mode, e4 loses its click listener and e3 is hidden.
     */
    private void handleIntent(Intent intent) {
        this.manageMode = intent.getBooleanExtra("gameboost_manage_mode", false);
        if (this.manageMode) {
            this.setMode(3);
            this.viewFinder.find(R.id.e4).clicked(new View.OnClickListener() {
                public void onClick(View v) {
                    GameBoostActivity.this.onBack(v);
                }
            });
            this.viewFinder.find(R.id.e3).clicked(new View.OnClickListener() {
                public void onClick(View v) {
                    GameBoostActivity.this.onBack(v);
                }
            }).visible().image(DrawableLoader.load(this, R.xml.o).tint(-1));
        } else {
            this.setMode(1);
            this.viewFinder.find(R.id.e4).clicked((View.OnClickListener)null);
            this.viewFinder.find(R.id.e3).gone();
        }

    }

    /**
     * Removes the first entry with this package, then redraws, persists and posts LabelRecord with
     * the package name. The break right after remove is required: advancing the iterator after a
     * structural change would throw ConcurrentModificationException. An unknown package still
     * redraws, saves and posts.
     */
    private void removeGame(String objectId) {
        if (objectId != null) {
            Iterator iterator = this.gameEntries.iterator();

            while (iterator.hasNext()) {
                GameEntry entry = (GameEntry) iterator.next();
                if (entry.packageName.equals(objectId)) {
                    this.gameEntries.remove(entry);
                    break;
                }
            }

            this.refreshGrid();
            this.saveGames();
            EventBus.getDefault().post(new LabelRecord(objectId));
        }
    }

    /**
     * Non-cancelable dialog whose negative callback opens the accessibility settings; if that call
     * reports success, AccessibilityEnabledEvent is posted one second later through a Handler on
     * the main thread. The positive callback does nothing here.
     */
    private void showAccessibilityDialog() {
        TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setCancelable(false);
        dialog.setListener(new TwoButtonListener() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {
                if (PowerAccessibilityService.openSettings(GameBoostActivity.this)) {
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            EventBus.getDefault().post(new AccessibilityEnabledEvent());
                        }
                    }, 1000L);
                }
            }
        });
        // Not shown while finishing, since adding a dialog window to a finishing activity can fail
        // with a bad window token.
        if (!GameBoostActivity.this.isFinishing())
            dialog.show();
    }

    /**
     * Adds a package only when it is non-null, not yet listed and launchable. Label and icon are
     * fetched now, so the adapter rarely falls back to loadAppIcon, and the current time becomes
     * the stored added time.
     */
    private void addGame(String packageName) {
        try {
            if (packageName != null && !this.containsGame(packageName) && this.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                GameEntry entry = new GameEntry();
                entry.packageName = packageName;
                entry.label = DensityUtil.getAppName(this, packageName);
                entry.icon = AppIconLoader.getIcon(this, packageName);
                entry.addedTime = new Date(System.currentTimeMillis());
                this.gameEntries.add(entry);
                this.refreshGrid();
                this.saveGames();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing once gameboost_shortcut_created is set, and the flag is written before the
     * broadcast, so later calls skip it. It asks the launcher through the INSTALL_SHORTCUT
     * broadcast for an icon that opens GameBoostShortcutActivity with gameboost_work_mode false;
     * duplicate false asks for no second copy.
     */
    private void createShortcut() {
        if (!ApplicationEx.getPrefs(this).getBoolean("gameboost_shortcut_created", false)) {
            showShortcut= false;
            ApplicationEx.getPrefs(this).edit().putBoolean("gameboost_shortcut_created", true).apply();
            Intent shortcutIntent = new Intent("android.intent.action.MAIN");
            shortcutIntent.setClassName(this, GameBoostShortcutActivity.class.getName());
            shortcutIntent.putExtra("gameboost_work_mode", false);
            shortcutIntent.setAction("android.intent.action.MAIN");
            shortcutIntent.setFlags(98304);
            Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this, R.drawable.ko));
            installIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            installIntent.putExtra("duplicate", false);
            installIntent.putExtra("android.intent.extra.shortcut.NAME", this.getString(R.string.j9));
            installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            this.sendBroadcast(installIntent);
        }

    }

    /**
     * Stores the package, then goes straight to GameBoostFullScreenActivity when
     * PowerBoostActivity is not supported; when it is supported the accessibility service must be
     * on, and the enable dialog is shown instead if it is off.
     */
    private void openGame(String packageName) {
        selectedPackage = packageName;
        if (!PowerBoostActivity.isSupported()) {
            Intent intent = new Intent(this, GameBoostFullScreenActivity.class);
            intent.putExtra("gamepackage", packageName);
            this.startActivity(intent);
        } else {
            if (PowerAccessibilityService.isEnabled(this)) {
                Intent intent = new Intent(this, PowerBoostActivity.class);
                intent.putExtra("boost_game", true);
                intent.putExtra("gamepackage", packageName);
                startActivity(intent);
            } else {
                showAccessibilityDialog();
            }

        }
    }

    /**
     * Rebuilds gameEntries from JSON such as [{"package":"a.b","time":1000}], skipping packages no
     * longer installed. A malformed item stops the loop but keeps the entries read before it.
     * Skipped packages leave the stored JSON only at the next saveGames.
     */
    private void loadGames() {
        String savedGames = ApplicationEx.getPrefs(this).getString("boost_games", "");
        this.gameEntries.clear();
        if (!TextUtils.isEmpty(savedGames)) {
            try {
                JSONArray array = new JSONArray(savedGames);

                for (int index = 0; index < array.length(); ++index) {
                    JSONObject item = array.getJSONObject(index);
                    String packageName = item.getString("package");
                    if (IconLoader.isInstalled(this, packageName)) {
                        Date addedTime = new Date(item.getLong("time"));
                        GameEntry entry = new GameEntry();
                        entry.packageName = packageName;
                        entry.label = DensityUtil.getAppName(this, packageName);
                        entry.icon = AppIconLoader.getIcon(this, packageName);
                        entry.addedTime = addedTime;
                        this.gameEntries.add(entry);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Makes the grid visible; refreshGrid then hides it again when the list is empty.
        this.viewFinder.find(R.id.iy).visible();
        this.refreshGrid();
    }

    /**
     * Linear scan by package name; a null name returns false without scanning.
     */
    private boolean containsGame(String packageName) {
        if (packageName != null) {
            Iterator iterator = this.gameEntries.iterator();

            GameEntry entry;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                entry = (GameEntry) iterator.next();
            } while (!entry.packageName.equals(packageName));

            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the whole stored array with {package, time} for each entry except the placeholder;
     * an exception before apply leaves the previous stored value unchanged.
     */
    private void saveGames() {
        JSONArray array = new JSONArray();

        try {
            Iterator iterator = this.gameEntries.iterator();

            while (iterator.hasNext()) {
                GameEntry entry = (GameEntry) iterator.next();
                if (!entry.packageName.equals("onetapadditem")) {
                    JSONObject item = new JSONObject();
                    item.put("package", entry.packageName);
                    item.put("time", entry.addedTime.getTime());
                    array.put(item);
                }
            }

            ApplicationEx.getPrefs(this).edit().putString("boost_games", array.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sorts by label, redraws, writes the entry count into iw and shows the grid only when it has
     * entries; for example three games show "3" and a visible grid, none show "0" and hide it.
     */
    private void refreshGrid() {
        Collections.sort(this.gameEntries);
        this.adapter.notifyDataSetChanged();
        // Concatenating with an empty string passes a String, because an int argument would be
        // taken as a string resource id.
        this.viewFinder.find(R.id.iw).text("" +
                gameEntries.size());


        if (gameEntries.size() > 0) {
            gameGrid.setVisibility(View.VISIBLE);
        } else {
            gameGrid.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1586:
                EventBus.getDefault().post(new HomeKeyEvent());
                if (PowerAccessibilityService.isEnabled(this.getApplicationContext())) {
                    onPowerBoost(null);
                }
                break;
            default:

                break;
        }
    }


    /**
     * createShortcut does nothing if the flag is already set, but the confirmation dialog is shown
     * and c1 hidden either way.
     */
    public void onAddShortcut(View view) {
        showShortcut= false;
        createShortcut();
        if (!isFinishing())
            shortcutDialog.show();

        viewFinder.find(R.id.c1).gone();
    }

    /**
     * Same exit path as onBackPressed outside manage mode: reopen MainActivity on tab 2 when
     * launched from the warning notification, then finish.
     */
    public void onBack(View view) {
        if (fromWarning == FROM_SOURCE_WARNING) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(67108864);
            intent.putExtra("mainpageTab", 2);
            intent.putExtra("animator", false);
            startActivity(intent);
        }
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aj);

        viewFinder = new AQuery(this);

        // Logged as Notification-GameBoost-N, where N is the customCommand extra or 0 when
        // missing.
        fromWarning= getIntent().getIntExtra(FROM_WARNING, 0);
        if (fromWarning == FROM_SOURCE_WARNING) {
            int customCommand= getIntent().getIntExtra("customCommand", 0);
            Analytics.getInstance().logButtonClick(String.format(Locale.US, "Notification-GameBoost-%d", customCommand));
        }

        app= ApplicationEx.getInstance();
        // Both lists must exist before setAdapter below and before loadGames or any event handler
        // uses them.
        gameEntries= new ArrayList();
        installedApps= new ArrayList();
        gameGrid = (MyGridView) this.findViewById(R.id.iy);
        gameGrid.setAdapter(this.adapter);
        // The add button resets the grid to normal mode before opening the picker list.
        this.viewFinder.find(R.id.iz).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                GameBoostActivity.this.setMode(1);
                Intent intent = new Intent(GameBoostActivity.this, GameBoostListActivity.class);
                intent.putExtra("gameboost_manage_mode", GameBoostActivity.this.manageMode);
                intent.putExtra("showcreateshortcut", GameBoostActivity.this.showShortcut);
                GameBoostActivity.this.startActivity(intent);
            }
        });

        this.viewFinder.find(R.id.ip).image(DrawableLoader.load(this, R.xml.u).tint(-1)).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                GameBoostActivity.this.onWhiteList(v);
            }
        });
        // Tapping y8 sets mode 3, leaving manage mode; the same happens on a blank-area touch in
        // the grid and a tap on iu.
        this.viewFinder.find(R.id.y8).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                GameBoostActivity.this.setMode(3);
            }
        });

        this.handleIntent(this.getIntent());
        ((TextView) this.findViewById(R.id.ir)).setText(Html.fromHtml(this.getString(R.string.gd)));
        ((MyGridView) this.findViewById(R.id.iy)).setOnTouchBlankPositionListener(new TouchEventListener() {
            @Override
            public void handleTouchEvent(MotionEvent event) {
                if (GameBoostActivity.this.mode == 2) {
                    GameBoostActivity.this.setMode(3);
                }

            }
        });
        this.viewFinder.find(R.id.iu).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                if (GameBoostActivity.this.mode == 2) {
                    GameBoostActivity.this.setMode(3);
                }

            }
        });
        LayoutInflater  vfLayoutInflater = (LayoutInflater) GameBoostActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = vfLayoutInflater.inflate(R.layout.c_, null);


        AQuery dialogFinder =(new AQuery(dialogView));
        dialogFinder.find(R.id.st).text(R.string.j3);

        ((TextView) dialogView.findViewById(R.id.su)).setText(Html.fromHtml(this.getString(R.string.j8)));
        // Built once here and shown by onAddShortcut; its button uses the stored color preference,
        // 0 when unset, as background and only dismisses.
        shortcutDialog= new Dialog(this, R.style.ex);
        shortcutDialog.setContentView(dialogView);
        shortcutDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ButtonFlat flat = (ButtonFlat) dialogView.findViewById(R.id.sx);
        flat.setRippleSpeed(50.0F);
        flat.setBackgroundColor(ApplicationEx.getPrefs(this).getInt("color", 0));
        flat.setText(this.getResources().getString(R.string.n8));
        flat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shortcutDialog.dismiss();
            }
        });
        final ScrollView scrollView = (ScrollView) this.findViewById(R.id.it);
        // Posted so the scroll runs after layout, once the ScrollView knows its content height.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(33);
            }
        });
        // The stored flag is read and then cleared at once, so firstRun is true only during the
        // very first launch that reaches this point. Later launches skip the AppDataHolder and
        // ScanFinishedEvent handling.
        firstRun = ApplicationEx.getPrefs(this).getBoolean("gameboost_firstrun", true);
        ApplicationEx.getPrefs(this).edit().putBoolean("gameboost_firstrun", false).apply();
        loadGames();

        // EventBus rejects a second registration of the same subscriber, hence the check;
        // onNewIntent uses the same guard.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Clearing starts the first-run scan whose results the AppDataHolder handler turns into
        // games.
        if (this.firstRun) {
            this.clearInstalledApps();
        }

        createShortcut();
        initAds();
        try {
            // The close-system-dialogs broadcast carries reason homekey when Home is pressed,
            // which is forwarded as HomeKeyEvent.
            homeKeyReceiver= new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String reason = intent.getStringExtra("reason");
                    if ("homekey".equals(reason)) {
                        EventBus.getDefault().post(new HomeKeyEvent());
                    }

                }
            };
            this.registerReceiver(this.homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity unregisters from EventBus here whenever it is registered. The home-key receiver
     * is unregistered whenever it was created.
     */
    protected void onDestroy() {
        super.onDestroy();
        // Null when initAds stopped before creating the loader.
        if (adLoader != null) {
            adLoader.destroy();
        }

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }

    }

    /**
     * Toggles between normal and manage mode; from mode 3 it goes to normal.
     */
    public void onEnterEditMode(View view) {
        if (mode == MODE_NORMAL) {
            setMode(MODE_MANAGE);
        }
        else {
            setMode(MODE_NORMAL);
        }
    }

    /**
     * addGame itself drops duplicates and packages without a launch intent.
     */
    public void onEventMainThread(NameHolder holder) {
        if (holder.name != null) {
            this.addGame(holder.name);
        }

    }

    /**
     * Persists the games that first-run scan events added; on later launches the list is already
     * saved when changed.
     */
    public void onEventMainThread(ScanFinishedEvent event) {
        if (this.firstRun) {
            this.saveGames();
        }

    }

    /**
     * During the first launch each scanned non-system app is handled once: launchable apps are
     * recorded in installedApps, and those GamePackageChecker accepts and not yet listed are also
     * added to the grid. A package arriving twice finds found set to 1 the second time and is
     * ignored; apps without a launch intent are not recorded, so their repeats are checked again.
     */
    public void onEventMainThread(AppDataHolder holder) {
        if (this.firstRun) {
            try {
                AppItem appItem = holder.getAppData();
                if (appItem != null && appItem.getAppType() != AppType.FLAG_SYSTEM_APP) {
                    String packageName = appItem.message;
                    Iterator iterator = this.installedApps.iterator();

                    Integer found;
                    while (true) {
                        if (!iterator.hasNext()) {
                            found = null;
                            break;
                        }

                        AppItem installed = (AppItem) iterator.next();
                        if (installed.message.equals(packageName)) {
                            found = Integer.valueOf(1);
                            break;
                        }
                    }

                    if (found == null && this.getPackageManager().getLaunchIntentForPackage(appItem.message) != null) {
                        if (!this.containsGame(appItem.message) && GamePackageChecker.isGamePackage(this, appItem.message)) {
                            this.addGame(appItem.message);
                        }

                        this.installedApps.add(appItem);
                        this.refreshGrid();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reapplies the new intent's mode, starts MainService, reloads the saved list and, during the
     * first launch, clears installedApps and posts ScanAppsEvent again.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        this.handleIntent(intent);
        this.startService(new Intent(this, MainService.class));
        this.loadGames();
        if (this.firstRun) {
            this.clearInstalledApps();
        }

    }

    /**
     * Goes to the accessibility dialog only when PowerBoostActivity is supported and the service
     * is off; otherwise it opens PowerBoostActivity for selectedPackage.
     */
    public void onPowerBoost(View view) {
        boolean showDialog;
        if (PowerBoostActivity.isSupported() && !PowerAccessibilityService.isEnabled(this)) {
            showDialog= true;
        } else {
            showDialog= false;
        }

        if (showDialog) {
            showAccessibilityDialog();
        } else {
            Intent intent = new Intent(this, PowerBoostActivity.class);
            intent.putExtra("boost_game", true);
            intent.putExtra("gamepackage", selectedPackage);
            startActivity(intent);
        }

    }

    /**
     * Re-sorts and redraws on each return; an exception is logged so the count event is still
     * sent.
     */
    public void onResume() {
        super.onResume();

        try {
            this.refreshGrid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
    }

    /**
     * Opens WhiteListViewActivity with its tips shown.
     */
    public void onWhiteList(View view) {
        Intent intent = new Intent(this, WhiteListViewActivity.class);
        intent.putExtra("showTips", true);
        startActivity(intent);
    }

    /**
     * Requests one native ad as wide as the screen minus 16dp, with 280dp as the floor, and 80
     * high: a 360dp screen gives 344, a 290dp screen gives 274, raised to 280. When the callback
     * has a Facebook ad it is bound into adView and shown; otherwise an AdMob view is shown if
     * present. Any exception during setup is logged and no ad loads.
     */
    private void initAds() {
        try {
            adContainer = (LinearLayout) this.findViewById(R.id.gq);
            LayoutInflater li;
            li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (li != null) {
                adView = (RelativeLayout) li.inflate(R.layout.d9, null);
                adLoader = new NativeAdLoader(this, new NativeAdLoader.NativeAdCallback() {
                    @Override
                    public void onLoaded(NativeAd fbAd, NativeExpressAdView gAdView) {
                        try {
                            // The callback can arrive after the user has left, so a finishing
                            // activity skips all view changes.
                            if (!isFinishing()) {
                                if (fbAd != null) {
                                    bindFbAd(fbAd, adView);
                                    adContainer.removeAllViews();
                                    adContainer.addView(adView);
                                    adContainer.setVisibility(View.VISIBLE);
                                    Analytics.getInstance().logNormalEvent("GameBoostAd_FBImpression");
                                } else if (gAdView != null) {
                                    adContainer.removeAllViews();
                                    adContainer.addView(gAdView);
                                    adContainer.setVisibility(View.VISIBLE);
                                    Analytics.getInstance().logNormalEvent("GameBoostAd_AMImpression");
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAllFailed() {
                        // With no ad from either network the container is hidden so it takes no
                        // space.
                        if (!isFinishing())
                            adContainer.setVisibility(View.GONE);
                    }
                });

                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                int dpWidth = DensityUtil.pxToDp(this, dm.widthPixels) - 16;
                int defaultWidth = 280;
                if (dpWidth < defaultWidth)
                    dpWidth = defaultWidth;
                adLoader.load(AdConfig.getFacebookGbNativeId(), AdConfig.getAdMobGbNativeId(), dpWidth, 80, "GameBoostAd");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Fills the ad layout from the Facebook NativeAd, registers the whole view for clicks and
     * impressions, and places the AdChoices badge 20dp square in the bottom-left corner of w8.
     */
    public void bindFbAd(NativeAd ad, View view) {
        ImageView adImageView = (ImageView) view.findViewById(R.id.w9);
        TextView title = (TextView) view.findViewById(R.id.wb);
        TextView desc = (TextView) view.findViewById(R.id.wc);
        TextView cta = (TextView) view.findViewById(R.id.w_);
        FrameLayout adChoice = (FrameLayout) view.findViewById(R.id.w8);
        cta.setText(ad.getAdCallToAction());
        cta.setVisibility(View.VISIBLE);
        title.setText(ad.getAdTitle());
        desc.setText(ad.getAdBody());
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adImageView);
        ad.registerViewForInteraction(view);
        AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                DisplayUtils.dpToPx(20.0F, getResources()),
                DisplayUtils.dpToPx(20.0F, getResources()));
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        adChoice.addView(adChoicesView, lp);
    }


}
