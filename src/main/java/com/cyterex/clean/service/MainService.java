/*
 * Runs a sticky Android service that sets up the app's monitor and cleaner singletons, mostly on
 * background threads, registers a receiver for package installs and removals, and subscribes
 * itself to EventBus. Junk scans arrive as ItemListHolder events: for each app item, the rule keys
 * from getRuleStore are matched against the package name under each storage root, and the paths
 * found are posted back as a SizeHolder total and an ArrayHolder array. Whitelist state is shared
 * through whitelistCache, which is filled from the ignore list. Installed app labels are shared
 * through labelCache, which is loaded on a thread and then kept up to date by the receiver. On
 * destroy the held components are released or unregistered, and unless the app is exiting the
 * service starts itself again.
 */
package com.cyterex.clean.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.AlarmController;
import com.cyterex.clean.cache.AppUsageTracker;
import com.cyterex.clean.cache.BackgroundLoader;
import com.cyterex.clean.cache.BatteryTempMonitor;
import com.cyterex.clean.cache.CacheCleaner;
import com.cyterex.clean.cache.ChargeBoostManager;
import com.cyterex.clean.cache.ChargingStateMonitor;
import com.cyterex.clean.cache.FlashlightController;
import com.cyterex.clean.cache.GamePackageChecker;
import com.cyterex.clean.cache.IgnoreListManager;
import com.cyterex.clean.cache.PackageMonitor;
import com.cyterex.clean.cache.PackageResidualCleaner;
import com.cyterex.clean.cache.RecycleCleaner;
import com.cyterex.clean.cache.ResourceMonitor;
import com.cyterex.clean.cache.RuleUpdater;
import com.cyterex.clean.cache.ScheduledCheckManager;
import com.cyterex.clean.cache.TaskCleaner;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.bean.NotificationItem;
import com.cyterex.clean.model.event.ArrayHolder;
import com.cyterex.clean.model.event.ItemListHolder;
import com.cyterex.clean.model.event.ServiceStartedEvent;
import com.cyterex.clean.model.event.SizeHolder;
import com.cyterex.clean.quietnotifications.AppListStore;
import com.cyterex.clean.quietnotifications.database.NotificationStore;
import com.cyterex.clean.quietnotifications.database.TableRegistry;
import com.cyterex.clean.widget.BoostWidgetManager;
import com.cyterex.util.AppIconLoader;
import com.cyterex.util.AppInfo;
import com.cyterex.util.AppVersionUtils;
import com.cyterex.util.CacheManager;
import com.cyterex.util.DeviceInfo;
import com.cyterex.util.IconLoader;
import com.cyterex.util.PathMatcher;
import com.cyterex.util.RecordInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

public class MainService extends Service {
	private CacheCleaner memoryMonitor;
	private RecycleCleaner statusMonitor;
	private PackageMonitor sensorManager;
	private IgnoreListManager whitelistStore;
	private BroadcastReceiver packageReceiver;
	private TaskCleaner junkScanner;
	private AppUsageTracker autoLockController;
	private ResourceMonitor boostMonitor;
	/**
	 * Public and static, so this one value is shared across service instances and is set again by
	 * each onCreate's component thread.
	 */
	public static BatteryTempMonitor statsManager;
	private Timer refreshTimer;
	private ScheduledCheckManager taskController;
	private AlarmController alarmController;
	private ChargingStateMonitor cleanerScheduler;
	private BackgroundLoader widgetController;
	private RuleUpdater thermalMonitor;
	private PackageResidualCleaner processKiller;
	private FlashlightController flashlightController;
	private ChargeBoostManager torchController;
	private GamePackageChecker shortcutManager;
	/**
	 * Created empty in onCreate and refilled by loadWhitelist on each whitelist check; null before
	 * onCreate.
	 */
	private Set<String> whitelistCache = null;
	private IconLoader pathStore;
	/**
	 * Filled by the label loader thread in onCreate and updated by packageReceiver on installs and
	 * removals; null until labelsLoaded becomes true.
	 */
	private Map<String, String> labelCache = null;
	/**
	 * Counts TimerTask runs so startTimer can stop after a fixed number of refreshes.
	 */
	private int tickCount = 0;
	private boolean labelsLoaded = false;
	private ApplicationEx appInstance = null;

	/**
	 * Size of a file or folder as computed by DeviceInfo.directorySize; every size total in this
	 * class goes through it.
	 */
	private static long getFileSize(File f) {
		return DeviceInfo.directorySize(f);
	}

	// Names joined with '+' match when any single part is in the set.
	private static boolean matchesWhitelist(String name, Set<String> whitelist) {
		boolean matched = false;
		if (whitelist != null) {
			// A null set gives false. For example, "a.b + c.d" splits into "a.b " and " c.d", each
			// part is trimmed, and the name matches if the set holds "c.d".
			if (!TextUtils.isEmpty(name) && name.indexOf("+") != -1) {
				String[] parts = name.split("\\+");
				if (parts != null) {
					for (String part : parts) {
						if (!TextUtils.isEmpty(part) && whitelist.contains(part.trim())) {
							return true;
						}
					}
					return matched;
				}
			} else {
				// Without a '+', the whole name must be in the set exactly and untrimmed; an empty
				// name gives false.
				matched = !TextUtils.isEmpty(name) && whitelist.contains(name);
			}
		}
		return matched;
	}

	/**
	 * True when some rule key that PathMatcher.matches against this key has an entry whose path
	 * passes matchesWhitelist; any exception during the scan is printed and counts as no match.
	 */
	private boolean matchesRule(String key, Set<String> whitelist) {
		try {
			for (String ruleKey : getRuleStore().getAppEntries().keySet()) {
				if (PathMatcher.matches(key, ruleKey)) {
					for (AppInfo info : getRuleStore().getAppEntries().get(ruleKey)) {
						if (matchesWhitelist(info.path, whitelist)) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Works per item: the item's message is used as the package name, and each rule key is tested
	 * against it in one of three ways. The paths and size found are posted once for that item, so
	 * a list of n items produces n SizeHolder events.
	 */
	public void cleanJunkItems(List<AppItem> appItemList) {
		for (AppItem appItem : appItemList) {
			String appPackage = appItem.getMessage();
			Map<String, List<AppInfo>> entries = this.getRuleStore().getAppEntries();
			ArrayList<String> results = new ArrayList<String>();
			// Storage roots, protected names and installed labels are fetched again for every
			// item.
			List<String> searchPaths = pathStore.getStoragePaths();
			Set<String> whitelist = pathStore.getProtectedNames();
			Map<String, String> packageLabels = pathStore.getInstalledAppLabels();
			long totalCacheSize = 0;
			for (String key : entries.keySet()) {
				if (TextUtils.isEmpty(key))
					continue;
				// The key is trimmed before lookup, so a stored key with surrounding spaces finds
				// no list here and is skipped.
				key = key.trim();
				if (entries.get(key) == null)
					continue;
				// ">>>" marks a pattern on the package name, "<<<" a pattern on a folder name
				final int follow_splite = key.indexOf(">>>");
				final int last_follow_splite = key.lastIndexOf(">>>");
				final int path_splite = key.indexOf("<<<");
				// Used only when ">>>" appears at least twice. Everything from the first marker
				// on, with all markers removed, becomes a regex tested against the package.
				// Example: key "Android/data/>>>^com\.game>>>" compiles "^com\.game"; for package
				// "com.game.x" it checks root + "/Android/data/com.game.x".
				if (follow_splite != -1 && follow_splite != last_follow_splite) {
					Pattern compile = java.util.regex.Pattern.compile(key.substring(follow_splite).replace(">>>", ""));
					if (compile.matcher(appPackage).find()) {
						String header = key.substring(0, follow_splite);
						for (String searchPath : searchPaths) {
							String path = searchPath + File.separator + header + appPackage;
							File item = new File(path);
							if (item.exists()) {
								results.add(path);
								totalCacheSize += getFileSize(item);
							}
						}
					}
				} else if (path_splite != -1) {
					List<AppInfo> list = entries.get(key);
					for (AppInfo item : list) {
						if (item.path.toLowerCase().equals(appPackage)) {
							// The text before "/<<<" is the folder whose children are listed, and
							// the text after the marker is matched against those children; the key
							// must contain "/<<<" for this substring to work.
							String defaultSearch = key.substring(0, key.indexOf("/<<<"));
							String follow = key.substring(path_splite).replace("<<<", "");
							for (String searchPath : searchPaths) {
								String path = searchPath + File.separator + defaultSearch;
								File file = new File(path);
								// With no separator after the marker, the folder path plus the
								// follow text is itself the regex, searched in each child's
								// absolute path. Example: root "/sdcard" and key "cache/<<<tmp\d+"
								// give the regex "/sdcard/cache/tmp\d+", which matches
								// "/sdcard/cache/tmp12".
								if (follow.indexOf(File.separator) == -1) {
									path += File.separator + follow;
									File paths[] = file.listFiles();
									if (paths == null) continue;
									for (int i = 0; i < paths.length; i++) {
										Pattern compile = java.util.regex.Pattern.compile(path);
										if (compile.matcher(paths[i].getAbsolutePath()).find()) {
											results.add(paths[i].getAbsolutePath());
											totalCacheSize += getFileSize(paths[i]);
										}
									}
								} else {
									// With a separator, only the first segment after the marker
									// becomes part of the regex. The rest of the follow text is
									// appended to each matching child to form the path that is
									// checked and collected. Example: follow "v\d+/logs" matches
									// child ".../v3" and collects ".../v3/logs" if it exists.
									path += File.separator + follow.substring(0, follow.indexOf(File.separator));
									File paths[] = file.listFiles();
									if (paths == null) continue;
									for (int i = 0; i < paths.length; i++) {
										Pattern compile = java.util.regex.Pattern.compile(path);
										if (compile.matcher(paths[i].getAbsolutePath()).find()) {
											File clean = new File(paths[i].getAbsolutePath() + follow.substring(follow.indexOf(File.separator)));
											if (clean.exists()) {
												results.add(clean.getAbsolutePath());
												totalCacheSize += getFileSize(clean);
											}
										}
									}
								}
							}
						}
					}
				} else {
					// Plain keys. An entry whose path equals the package sets matchPkg. An
					// unprotected entry whose trimmed, lowercased label is a key of packageLabels
					// sets matchLabel. The loop stops at the first entry where matchPkg holds and
					// matchLabel does not.
					boolean matchPkg = false;
					boolean matchLabel = false;
					List<AppInfo> list = entries.get(key);
					for (AppInfo item : list) {
						if (follow_splite == -1 || follow_splite == last_follow_splite)
						{
							if (appPackage.equals(item.path)) matchPkg = true;
							if (!matchesWhitelist(item.path, whitelist) && !TextUtils.isEmpty(item.label)) {
								String label = item.label.trim().toLowerCase();
								if (packageLabels != null && !TextUtils.isEmpty(label) && packageLabels.containsKey(label)) {
									matchLabel = true;
								}
							}
						}
						if (matchPkg && !matchLabel)
						{
							for (String searchPath : searchPaths) {
								// Root and key are joined with no separator between them, unlike
								// the branches above. A found path still needs matchesRule before
								// it counts.
								String path = searchPath + key;
								File item1 = new File(path);
								if (item1.exists() && matchesRule(key, whitelist)) {
									totalCacheSize += getFileSize(item1);
									results.add(path);
								}
							}
							break;
						}
					}
				}
			}
			// Second pass: advice entries keyed by the trimmed package are checked under every
			// storage root.
			appPackage = appPackage.trim();
			String cacheKey = appPackage;
			Map<String, List<RecordInfo>> cacheMap = this.getRuleStore().getAdviceEntries();
			if (cacheMap.containsKey(cacheKey)) {
				for (String path : searchPaths)
				{
					List<RecordInfo> cacheList = cacheMap.get(cacheKey);
					for (RecordInfo item : cacheList)
					{
						String itemPath = path + item.description;
						// Exact paths held in the whitelist are skipped; each check reloads the
						// ignore list into whitelistCache.
						if (isWhitelisted(itemPath)) continue;
						// A height of 0 means the description is a literal relative path that is
						// only checked for existence. Any other value sends it through the pattern
						// expansion in collectMatchingFiles.
						if (item.height == 0)
						{
							File check = new File(itemPath);
							if (check.exists())
							{
								results.add(itemPath);
								totalCacheSize += getFileSize(check);
							}
						} else
						{
							// collectMatchingFiles only appends paths, so the sizes of the new
							// entries are added here, starting from the list length recorded
							// before the call.
							int before = results.size();
							this.collectMatchingFiles(item, results, Collections.singletonList(path), totalCacheSize);
							for (int i = before; i < results.size(); i++) {
								totalCacheSize += getFileSize(new File(results.get(i)));
							}
						}

					}
				}
			}
			// The size is posted for every item, even when it is 0. The path array is posted only
			// when something was found.
			EventBus.getDefault().post(new SizeHolder(totalCacheSize));
			if (!results.isEmpty()) {
				String strall[] = new String[results.size()];
				for (int i = 0; i < results.size(); i++) {
					strall[i] = results.get(i);
				}
				EventBus.getDefault().post(new ArrayHolder(strall));
			}
		}
	}

	/**
	 * Rule and advice entries come from the BackgroundLoader that onCreate sets on a background
	 * thread, so callers must run after that thread has set widgetController.
	 */
	public CacheManager getRuleStore() {
		return widgetController.getTaskRunner();
	}

	/**
	 * Expands a description that contains a "/<<<" segment. The folder before the marker is listed
	 * under each root, and each child, in the form returned by toRelativePath, is matched against
	 * a pattern built from the segments up to the marker. On a match, the marker segment is
	 * replaced by the child's name. Example: "/data/<<<app\d+/cache" with child "app7" gives the
	 * candidate root + "/data/app7/cache", which is added to results if it exists.
	 */
	protected void collectMatchingFiles(RecordInfo itemCache, final List<String> results, List<String> searchPaths, long totalCacheSize) {
		if (itemCache.description.indexOf("/<<<") != -1) {
			String newKey = itemCache.description.substring(0, itemCache.description.indexOf("/<<<"));
			String paths[] = itemCache.description.split("/");
			StringBuilder regular = new StringBuilder();
			if (paths != null) {
				for (String path : searchPaths)
				{
					File file = new File(path + newKey);
					if (!file.exists()) continue;
					try {
						File keys[] = file.listFiles();
						if (keys == null || keys.length == 0) continue;
						for (File key : keys)
						{
							if (key == null || !key.exists()) continue;
							String fileName = key.getAbsolutePath();
							fileName = pathStore.toRelativePath(searchPaths, fileName);
							// The pattern is rebuilt for each child. Empty segments, such as the
							// one before a leading slash, add nothing, and the loop stops after
							// the first "<<<" segment.
							regular.setLength(0);
							for (int i = 0; i < paths.length; i++) {
								if (!TextUtils.isEmpty(paths[i])) {
									regular.append("/" + paths[i]);
								}
								if (paths[i].startsWith("<<<")) {
									break;
								}
							}
							Pattern compile = java.util.regex.Pattern.compile(regular.toString().replace("<<<", ""));
							if (compile.matcher(fileName).find()) {
								regular.setLength(0);
								String temps[] = new String[paths.length];
								for (int i = 0; i < paths.length; i++) {
									if (!TextUtils.isEmpty(paths[i]) && paths[i].startsWith("<<<")) {
										temps[i] = key.getName();
									} else {
										temps[i] = paths[i];
									}
								}
								for (String s : temps) {
									if (!TextUtils.isEmpty(s)) {
										regular.append("/" + s);
									}
								}
								File clean = new File(path + regular.toString());
								if (clean.exists()) {
									results.add(path + regular.toString());
									getFileSize(clean);
								}
							}
						}
					} catch (OutOfMemoryError e) {
					}
				}
			}
		}
	}

	/**
	 * Starts a new thread that calls TaskCleaner.killApps, passing root as both of its first two
	 * arguments.
	 */
	public void refreshCache(final boolean root, final boolean clean) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaskCleaner cleaner = TaskCleaner.getInstance(MainService.this);
				cleaner.killApps(root, root, false, 0);
			}
		}).start();
	}

	public Set<String> getWhitelist() {
		return this.loadWhitelist();
	}

	public Map<String, String> getPackageLabels() {
		return labelCache;
	}

	public Set<String> getIgnoredPackages() {
		return this.whitelistStore.loadUserNotIgnoreSet();
	}

	/**
	 * Adds every ignore-list entry to whitelistCache and returns that same set. The set is emptied
	 * first only when the application's last update time is 0; otherwise entries build up across
	 * calls, with duplicates collapsing because it is a set.
	 */
	public Set<String> loadWhitelist() {
		List<String> temp = this.whitelistStore.getIgnoreList();
		if (((ApplicationEx) this.getApplication()).getLastUpdateTime() == 0) {
			if (this.whitelistCache != null) this.whitelistCache.clear();
		}
		for (String item : temp) {
			this.whitelistCache.add(item);
		}
		return this.whitelistCache;
	}

	/**
	 * Replaces the field with the reloaded set on every call, then tests whether the whole path is
	 * a member; an exception counts as not whitelisted.
	 */
	private boolean isWhitelisted(String appPackage) {
		this.whitelistCache = this.getWhitelist();
		try {
			if (this.whitelistCache != null && this.whitelistCache.contains(appPackage))
			{
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * These status getters return a fixed fallback while their component is still null, since
	 * those fields are filled on background threads after onCreate returns.
	 */
	public boolean isTorchOn() {
		return this.torchController != null ? this.torchController.isCharging() : false;
	}

	public boolean isSchedulerIdle() {
		return this.cleanerScheduler != null ? this.cleanerScheduler.isCoverOpen() : true;
	}

	public boolean isWidgetEnabled() {
		return this.widgetController != null ? this.widgetController.isReady() : false;
	}

	public boolean isLabelsLoaded() {
		return this.labelsLoaded;
	}

	/**
	 * This getter has no null fallback, so it needs flashlightController, which is set on the
	 * second onCreate thread.
	 */
	public Boolean getFlashlightState() {
		return this.flashlightController.getState();
	}

	public boolean isTaskRunning() {
		return this.taskController != null ? this.taskController.isActive() : false;
	}

	/**
	 * Asked by ResourceMonitor before a memory reminder; nothing in the app pauses it.
	 */
	public boolean isMemoryReminderPaused() {
		return false;
	}

	public boolean isSchedulerReady() {
		return this.cleanerScheduler != null ? this.cleanerScheduler.isScreenOff() : true;
	}

	public void startAutoLock() {
		this.autoLockController.trackForeground();
	}

	public void stopAlarm() {
		this.alarmController.refreshNotificationIfEnabled();
	}

	/**
	 * The service is only started, never bound; binding returns null.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Order of setup: pathStore and the package receiver come first, and whitelistCache is created
	 * before any whitelist lookup. Most components are then obtained on three background threads,
	 * so their fields stay null for a while after onCreate returns; the null checks in the getters
	 * and in onDestroy cover that window.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		pathStore = new IconLoader(MainService.this);
		packageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Package events that arrive before the labels are loaded are dropped, because
				// labelCache is still null until the loader thread finishes.
				if (labelsLoaded) {
					if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
						// The data string has the form "package:<name>", so the part after ':' is
						// the package name.
						labelCache.remove(intent.getDataString().split(":")[1]);
					}
					if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
						String pkg = intent.getDataString().split(":")[1];
						PackageManager packageManager = context.getPackageManager();
						// If the label lookup fails, the package is still stored, with an empty
						// label.
						String appName = "";
						try {
							appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA)).toString();
						} catch (Exception e) {
							e.printStackTrace();
						}
						labelCache.put(pkg, appName);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
		appInstance = ((ApplicationEx) this.getApplication());
		appInstance.setServiceRunning(true);
		// A copy-on-write set lets lookups on EventBus async threads iterate it safely while
		// loadWhitelist adds entries.
		this.whitelistCache = new CopyOnWriteArraySet<String>();
		labelsLoaded = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				labelsLoaded = false;
				IconLoader settingsManager = new IconLoader(MainService.this);
				// Wrapped in a synchronized map because packageReceiver also writes to it after
				// loading.
				labelCache = Collections.synchronizedMap(settingsManager.getInstalledAppLabels());
				labelsLoaded = true;
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				whitelistStore = IgnoreListManager.getInstance(MainService.this);
				whitelistStore.register();
				memoryMonitor = CacheCleaner.getInstance(MainService.this);
				statusMonitor = RecycleCleaner.getInstance(MainService.this);
				sensorManager = PackageMonitor.getInstance(MainService.this);
				junkScanner = TaskCleaner.getInstance(MainService.this);
				junkScanner.register();
				autoLockController = AppUsageTracker.getInstance(MainService.this);
				boostMonitor = ResourceMonitor.getInstance(MainService.this);
				statsManager = BatteryTempMonitor.getInstance(MainService.this);
				taskController = ScheduledCheckManager.getInstance(MainService.this);
				thermalMonitor = RuleUpdater.getInstance();
				thermalMonitor.registerBus();
				flashlightController = FlashlightController.getInstance(MainService.this);
				flashlightController.init();
				torchController = ChargeBoostManager.getInstance(MainService.this);
				shortcutManager = GamePackageChecker.getInstance(MainService.this);
				try {
					// The refresh timer runs only on the first start after the version code
					// changes, and then the new code is stored. A missing preference reads as 0,
					// so a first run with a non-zero version code also starts it.
					int lastVersion = ApplicationEx.getPrefs(MainService.this).getInt("onetap_last_version", 0);
					int currentVersion = AppVersionUtils.getVersionCode(MainService.this);
					if (currentVersion != lastVersion) {
						startTimer();
						SharedPreferences.Editor editor = ApplicationEx.getPrefs(MainService.this).edit();
						editor.putInt("onetap_last_version", currentVersion);
						editor.apply();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		this.cleanerScheduler = ChargingStateMonitor.getInstance(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				widgetController = BackgroundLoader.getInstance(MainService.this);
				processKiller = PackageResidualCleaner.getInstance(MainService.this);
			}
		}).start();
		this.alarmController = AlarmController.getInstance(this);
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}

		BoostWidgetManager.getInstance(MainService.this).register(MainService.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Checked before setDefaultValues runs, so it shows whether boost_charging had
					// already been set; if it had not, it is written as true.
					boolean exists = ApplicationEx.getPrefs(MainService.this).contains("boost_charging");
					PreferenceManager.setDefaultValues(MainService.this, "com.cyterex.clean_preferences", 0, R.xml.preferences, false);
					if (!exists) {
						SharedPreferences.Editor settings = ApplicationEx.getPrefs(MainService.this).edit();
						if (AppIconLoader.isBoostChargingDefault()) {
							settings.putBoolean("boost_charging", true);
						} else {
							settings.putBoolean("boost_charging", true);
						}
						settings.apply();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// The torch flag is reset to false on every service creation.
		ApplicationEx.getPrefs(this).edit().putBoolean("is_torch_on", false).apply();
		// Announces the service to EventBus subscribers once the synchronous setup is done;
		// components set on the background threads may not be ready yet.
		EventBus.getDefault().post(new ServiceStartedEvent());
	}

	@Override
	public void onDestroy() {
		// Each component is released only if its field was set, which also covers components whose
		// background thread never finished.
		if (appInstance != null) {
			appInstance.setServiceRunning(false);
		}
		if (boostMonitor != null) {
			boostMonitor.release();
		}
		if (autoLockController != null) {
			autoLockController.reset();
		}
		if (statsManager != null) {
			statsManager.release();
		}
		if (alarmController != null) {
			alarmController.release();
		}
		if (taskController != null) {
			taskController.release();
		}
		if (flashlightController != null) {
			flashlightController.release();
		}
		if (junkScanner != null) {
			junkScanner.unregister();
		}
		if (whitelistStore != null) {
			whitelistStore.unregister();
		}
		if (widgetController != null) {
			widgetController.reset();
		}
		if (memoryMonitor != null) {
			memoryMonitor.release();
		}
		if (processKiller != null) {
			processKiller.release();
		}
		if (thermalMonitor != null) {
			thermalMonitor.unregisterBus();
		}
		if (sensorManager != null) {
			sensorManager.release();
		}
		if (torchController != null) {
			torchController.release();
		}
		if (cleanerScheduler != null) {
			cleanerScheduler.release();
		}
		if (shortcutManager != null) {
			shortcutManager.unregister();
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (statusMonitor != null) {
			statusMonitor.release();
		}
		stopForeground(true);
		try {
			unregisterReceiver(packageReceiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		BoostWidgetManager.getInstance(this).release();
		super.onDestroy();

		// Unless the application flags that it is exiting, the service asks to be started again
		// right after teardown.
		if (!ApplicationEx.isExiting)
		{
			this.restartService();
		}
		try {
			// The timer from startTimer is cancelled last, after the restart request.
			if (refreshTimer != null) refreshTimer.cancel();
		} catch (Exception ignored) {
		}
	}

	private void restartService() {
		// Unregistering first lets the isRegistered checks in onCreate and onStart register the
		// service again when it restarts.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		startService(new Intent(this, MainService.class));
	}

	/**
	 * EventBus delivers this on a background thread, so the file scanning in cleanJunkItems stays
	 * off the main thread.
	 */
	public void onEventAsync(ItemListHolder event) {
		cleanJunkItems(event.getItems());
	}

	public void onEventAsync(AppListStore event) {
		// Replaces the contents of the registry table at index 1: it is cleared, then refilled
		// from the event's list. A null or empty list leaves it empty.
		NotificationStore appTable = (NotificationStore) TableRegistry.getInstance().getTable(1);
		appTable.deleteAll();
		List<NotificationItem> apps = event.getApps();
		if (apps != null && apps.size() > 0) {
			for (NotificationItem app : apps) {
				appTable.insertNotification(app);
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// On low memory the service unregisters from EventBus and asks for its own restart.
		this.restartService();
	}

	/**
	 * Registers with EventBus again if restartService removed it, then puts the service in the
	 * foreground with a basic notification.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		startForeground(0, new Notification(R.drawable.notification_icon, "Foreground Service Started.", System.currentTimeMillis()));
	}

	/**
	 * START_STICKY is passed to the base class as the flags argument, and the base class's return
	 * value is returned unchanged.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	/**
	 * Refreshes boostMonitor every 2 seconds, starting after 1 second. Ticks 1 to 6 refresh and
	 * tick 7 cancels the timer, so at most six refreshes run, the last about 11 seconds after the
	 * start.
	 */
	private void startTimer() {
		this.tickCount = 0;
		this.refreshTimer = new Timer();
		this.refreshTimer.schedule(
				new TimerTask() {
					@Override
					public void run() {
						try {
							tickCount++;
							if (tickCount > 6)
							{
								if (refreshTimer != null) refreshTimer.cancel();
							} else {
								if (boostMonitor != null) boostMonitor.refresh();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, 1000, 2000);
	}

}
