/*
 * Keeps two ongoing notifications for a MainService up to date. The first (id 1) is a custom panel
 * showing memory-use percent, network speed, temperature, Wi-Fi state and torch state, with
 * buttons; the second (id 211) shows icons of apps whose notifications are held. One instance is
 * made through getInstance; its constructor registers with EventBus, registers the button
 * receiver, starts a thread for the Wi-Fi receiver and the quiet list, probes status-bar collapse
 * by reflection, and starts a 2-second Timer. Timer ticks, Wi-Fi broadcasts and many EventBus
 * events end in refreshNotification, which reads fields such as pendingPercent, showSpeed, torchOn
 * and showNetDot. release undoes the registrations and clears the singleton.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.DeviceInfoActivity;
import com.cyterex.clean.activity.JunkClearActivity;
import com.cyterex.clean.activity.NetSpeedActivity;
import com.cyterex.clean.activity.NetworkProtectHistoryActivity;
import com.cyterex.clean.activity.SplashActivity;
import com.cyterex.clean.activity.ToolBarBoostActivity;
import com.cyterex.clean.activity.TorchActivity;
import com.cyterex.clean.apkmanager.NotificationListFragment;
import com.cyterex.clean.locker.list.DeviceUtils;
import com.cyterex.clean.model.bean.NotificationItem;
import com.cyterex.clean.model.event.EnabledFlag;
import com.cyterex.clean.model.event.FlagRecord;
import com.cyterex.clean.model.event.FlagState;
import com.cyterex.clean.model.event.LongValue;
import com.cyterex.clean.model.event.NameRecord;
import com.cyterex.clean.model.event.NotificationCancelEvent;
import com.cyterex.clean.model.event.NotificationRefreshEvent;
import com.cyterex.clean.model.event.NotificationUpdateEvent;
import com.cyterex.clean.model.event.SizePair;
import com.cyterex.clean.model.event.TorchExitEvent;
import com.cyterex.clean.quietnotifications.AppListResult;
import com.cyterex.clean.quietnotifications.AppListState;
import com.cyterex.clean.quietnotifications.QuietNotificationPrefs;
import com.cyterex.clean.quietnotifications.QuietNotificationsActivity;
import com.cyterex.clean.quietnotifications.database.NotificationStore;
import com.cyterex.clean.quietnotifications.database.TableRegistry;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.service.NotificationMonitorService;
import com.cyterex.util.AppIconLoader;
import com.cyterex.util.DeviceTemperature;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.IconLoader;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.ProcessUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton bound to the first MainService passed to getInstance. Notification buttons come back
 * as broadcasts to buttonReceiver, which starts activities, toggles Wi-Fi or launches the torch
 * page.
 */
public class AlarmController {
	private MainService service;
	private ApplicationEx app;
	private static AlarmController instance = null;
	private BroadcastReceiver buttonReceiver, wifiReceiver;
	private WifiManager wifiManager;
	/**
	 * Last LongValue value that changed level and so caused a refresh. It starts at 0, which is
	 * level 1.
	 */
	private long lastValue = 0;
	/**
	 * Built on the thread that runs the constructor, so messages are handled there. Message 1 is
	 * sent by toggleWifi from its worker thread when the Wi-Fi call throws, and shows the collapse
	 * and toast on this handler's thread instead.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {

				switch (msg.what) {
				case 1:
					collapseAndToast();
					break;

				}
			} catch (Exception e) {

			}
		};
	};
	/**
	 * Last RemoteViews built by refreshNotification, kept so the torch-page broadcast can set its
	 * s0 image before asking for a refresh.
	 */
	private RemoteViews notificationViews;
	/**
	 * Set only around the refresh in periodicTick, so traffic is sampled once per timer period and
	 * never by event-driven refreshes.
	 */
	private boolean showSpeed = false;
	private boolean torchOn = false;
	/**
	 * Cleared when reflection finds no status bar service, class or collapse method; it picks
	 * which of the two PendingIntent sets refreshNotification attaches.
	 */
	private boolean canCollapse = true;
	/**
	 * Total-traffic reading from the previous sample; 0 means no sample yet, so the first sample
	 * yields a speed of 0.
	 */
	private long lastSpeedSample;
	/**
	 * Formatted speed from the last sample, reused by refreshes that do not sample, so the s5 text
	 * does not go blank between ticks.
	 */
	private String lastSpeedText;
	/**
	 * Counts timer ticks only while network speed protection is enabled.
	 */
	private int tickCount;
	private boolean showNetDot;
	/**
	 * Memory-use percent shown in the rr text, recomputed on every refresh.
	 */
	private int percent = 0;
	private Timer timer;
	/**
	 * 上次启动手电筒页面的时间，用于防止快速连续点击。
	 */
	private long lastTorchTime = 0;
	/**
	 * 待显示的内存百分比缓存，-1 表示没有新数据；刷新通知栏后重置为 -1。
	 */
	private int pendingPercent = -1;
	/**
	 * Cached Wi-Fi state from refreshWifiState; it picks the ru icon.
	 */
	private boolean wifiEnabled = false;



	/**
	 * The order matters: the button receiver is registered before any notification is posted, so
	 * early clicks are delivered, and the locale is applied before strings are read for the first
	 * refresh.
	 */
	private AlarmController(MainService service) {
		this.service = service;
		app = (ApplicationEx) service.getApplication();
		// The guard keeps a second register call from throwing if this object is already
		// subscribed.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		registerButtonReceiver();

		applyLanguage();
		// Runs off the constructing thread. Until it runs, wifiManager is null, so
		// refreshWifiState and toggleWifi do nothing.
		new Thread(new Runnable() {
			public void run() {

				registerWifiReceiver();
				updateQuietNotifications();

			}
		}).start();
		// Probes whether the status bar can be collapsed by reflection. Any failure clears
		// canCollapse, and the first refresh then attaches activity PendingIntents instead of
		// relying on collapse.
		try {
			Object statusBarManager = service
					.getSystemService("statusbar");
			if (statusBarManager == null) {
				canCollapse = false;
			}

			Class statusBarManagerClass = Class
					.forName("android.app.StatusBarManager");

			if (statusBarManagerClass == null) {
				canCollapse = false;
			}
			// Tries the name collapse first and falls back to collapsePanels; if neither exists,
			// collapse stays null.
			Method collapse = null;
			try {
				collapse = statusBarManagerClass.getMethod("collapse");
			} catch (NoSuchMethodException e) {
				try {
					collapse = statusBarManagerClass
							.getMethod("collapsePanels");

				} catch (NoSuchMethodException e1) {
				}
			}
			if (collapse == null) {
				canCollapse = false;
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			canCollapse = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			canCollapse = false;
		}
		// Example: total 4000, available 1000 gives (4000 - 1000) / 4000 * 100 = 75. The float
		// cast keeps the division from truncating to 0.
		if (ApplicationEx.getPrefs().getBoolean("notification", true)) {
			percent = (int) Math.round((float) (MemoryUtil.getTotalMemory() - MemoryUtil
					.getAvailableMemory((Context) service))
					/ MemoryUtil.getTotalMemory() * 1.0 * 100.0);
			refreshNotificationIfEnabled();
		} else
			this.cancelNotification(1);
		// A delay of 0 makes the first tick run at once, then every 2000 ms. Each exception is
		// caught inside run, so a failing tick does not end the Timer thread and stop later ticks.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					periodicTick();
				} catch (Exception e) {

				}
			}
		}, 0, 2000);
	}

	/**
	 * 将数值映射为4档等级，用于变化检测。
	 */
	private static int toLevel(long num) {
		// Examples: 100 gives 4, 75 gives 3, 20 gives 2 and 19 gives 1. Values above 100 or below
		// 0 fall through to 1.
		if (num == 100) {
			return 4;
		}
		if (num < 100 && num >= 60) {
			return 3;
		}
		if (num < 60 && num >= 20) {
			return 2;
		}
		// num < 20
		return 1;
	}

	/**
	 * Synchronized so two threads cannot build two instances. After the first call the argument is
	 * ignored until release clears instance.
	 */
	public static synchronized AlarmController getInstance(MainService s) {
		if (instance == null)
			instance = new AlarmController(s);
		return instance;
	}

	/**
	 * Looks the method up on the runtime class of the status bar service: collapse first, then
	 * collapsePanels. Every failure, including a null service, is swallowed, so the call may do
	 * nothing.
	 */
	public static void collapseStatusBar(Context context) {

		Object statusBarManager = context
				.getSystemService("statusbar");

		try {

			Method collapse = statusBarManager.getClass().getMethod("collapse");
			collapse.invoke(statusBarManager);

		} catch (Exception e) {
			try {
				Method collapse = statusBarManager.getClass().getMethod(
						"collapsePanels");
				collapse.invoke(statusBarManager);
			} catch (Exception ex) {

			}
		}

	}

	/**
	 * Changes the configuration of the service's shared Resources, so every later getString on
	 * this service uses the chosen locale.
	 */
	private void setLocale(Locale lcl) {
		Configuration config = service.getResources().getConfiguration();
		Resources resources = service.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();

		config.locale = lcl;
		resources.updateConfiguration(config, dm);
	}

	/**
	 * Posts or cancels notification 211. When active, it shows up to four distinct app icons from
	 * the list in order, plus a count; when not active, it cancels the notification. Exceptions
	 * are swallowed.
	 */
	private void updateNotification(boolean active, List<NotificationItem> list) {
		try {
			NotificationManager notificationManager = (NotificationManager) service
					.getSystemService(service.NOTIFICATION_SERVICE);

			if (active) {
				Intent intent = new Intent(service,
						QuietNotificationsActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The tap opens QuietNotificationsActivity. With FLAG_UPDATE_CURRENT and request
				// code 0, each post replaces the extras of the same PendingIntent.
				PendingIntent p = PendingIntent.getActivity(service, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				RemoteViews views = new RemoteViews(service.getPackageName(),
						R.layout.eb);

				views.setViewVisibility(R.id.a0p, View.GONE);
				views.setViewVisibility(R.id.a0o, View.GONE);
				views.setViewVisibility(R.id.a0n, View.GONE);
				views.setViewVisibility(R.id.a0i, View.VISIBLE);

				int[] list_item_icon = { R.id.a0j, R.id.a0k, R.id.a0l, R.id.a0m };
				int count = 0;
				int allAppCount = 0;
				List<String> packageNameList = new ArrayList<String>();
				// Duplicate package names are skipped, and count tracks distinct ones. Only the
				// first four distinct packages get icons. A fifth distinct package brings count to
				// 5 and ends the scan. Example: A, A, B, C, D, E puts A to D in the four slots,
				// and E makes count 5.
				if (list.size() > 0) {
					allAppCount = list.size();
					views.setViewVisibility(R.id.a0i, View.GONE);
					views.setViewVisibility(R.id.a0h, View.GONE);
					views.setViewVisibility(R.id.og, View.GONE);
					for (int i = 0; i < list.size(); i++) {
						if (count == 5) {
							break;
						}
						boolean find = false;

						for (String packageName : packageNameList) {
							if (list.get(i).getPackageName()
									.equals(packageName)) {
								find = true;
							}
						}
						if (!find) {

							if (count < 4) {
								Bitmap bitmap = IconLoader.getAppIcon(service, 
										list.get(i).getPackageName());
								if (bitmap == null) {
									views.setImageViewResource(
											list_item_icon[count],
											android.R.drawable.sym_def_app_icon);
								} else
									views.setImageViewBitmap(
											list_item_icon[count],
											bitmap);

								packageNameList.add(list.get(i)
										.getPackageName());
							}
							count++;
						}

					}
					// Clears slots past the last filled one so icons from an earlier post do not
					// linger. count is at least 1 here, because the first item is never a
					// duplicate.
					if (count < 4) {
						if (count == 3)
							views.setImageViewBitmap(list_item_icon[3], null);
						if (count == 2) {
							views.setImageViewBitmap(list_item_icon[2], null);
							views.setImageViewBitmap(list_item_icon[3], null);
						}
						if (count == 1) {
							views.setImageViewBitmap(list_item_icon[1], null);
							views.setImageViewBitmap(list_item_icon[2], null);
							views.setImageViewBitmap(list_item_icon[3], null);
						}
					} else if (count > 4) {
						views.setViewVisibility(R.id.a0n, View.VISIBLE);
					}

					// Shows the full list size, duplicates included, not the number of distinct
					// icons.
					views.setTextViewText(R.id.a0o, allAppCount + " ");
					views.setTextViewText(R.id.a0p, service.getResources()
							.getString(R.string.sq));
					views.setViewVisibility(R.id.a0p, View.VISIBLE);
					views.setViewVisibility(R.id.a0o, View.VISIBLE);

				} else {
					// Empty list: all four slots are cleared and a0i shows the HTML-formatted p6
					// string, with a0h and og visible.
					for (int i = 0; i < 4; i++) {
						views.setImageViewBitmap(list_item_icon[i], null);
					}
					views.setTextViewText(
							R.id.a0i,
							Html.fromHtml(service.getResources().getString(
									R.string.p6)));
					views.setViewVisibility(R.id.a0h, View.VISIBLE);
					views.setViewVisibility(R.id.og, View.VISIBLE);
				}
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						(Context) service)
						.setSmallIcon(R.drawable.kl)
						.setContentTitle(service.getResources().getString(R.string.pa))
						.setContentText(service.getResources().getString(R.string.p_))
						.setOngoing(true).setAutoCancel(false).setContent(views).setContentIntent(p);
				if (active) {

					notificationManager.notify(211, builder.build());

				} else {

					notificationManager.cancel(211);
				}

			} else {
				notificationManager.cancel(211);

			}

		} catch (Exception e) {
		}

	}

	/**
	 * Does nothing unless the quiet switch is on and notification access is granted. It uses the
	 * in-memory list first, falls back to table 1 of the store when that list is empty, and
	 * cancels notification 211 when both are empty.
	 */
	private void updateQuietNotifications() {
		try {
			if (QuietNotificationPrefs.getPrefs(service).getBoolean(
					"quiet_notifications_switch", false)) {

				if (NotificationListFragment.isNotificationAccessEnabled(service)) {
					List<NotificationItem> list = new ArrayList<NotificationItem>();

					list.addAll(NotificationMonitorService.quietNotifications);

					if (list.size() == 0) {
						NotificationStore store = (NotificationStore) TableRegistry.getInstance()
								.getTable(1);
						list.addAll(store.getAllNotifications());
					}

					if (list.size() == 0) {
						updateNotification(false, list);
					} else {

						updateNotification(true, list);
					}
				}

			}
		} catch (Exception e) {
		}

	}

	/**
	 * Runs on the handler's thread after a failed Wi-Fi toggle.
	 */
	private void collapseAndToast() {
		this.collapseStatusBar((Context) service);
		Toast toast = Toast.makeText((Context) service, R.string.v9,
				Toast.LENGTH_SHORT);
		toast.setGravity(17, 0, 0);
		toast.show();

	}

	/**
	 * 根据设置中保存的语言偏好（"onetap_language"）切换 Locale，
	 * 未选择时使用系统默认语言。
	 */
	private void applyLanguage() {
		try {
			SharedPreferences settings = ApplicationEx
					.getPrefs();
			// Any stored value not matched below, including the default "DEFAULT", falls to the
			// system default's language code only; the country part of the default locale is
			// dropped.
			String language = settings.getString("onetap_language", "DEFAULT");
			if (language.equals("en")) {
				setLocale(Locale.ENGLISH);
			} else if (language.equals("pt")) {

				setLocale(new Locale("pt"));
			} else if (language.equals("de")) {

				setLocale(new Locale("de"));
			} else if (language.equals("it")) {

				setLocale(new Locale("it"));
			} else if (language.equals("es")) {

				setLocale(new Locale("es"));
			}

			else if (language.equals("ja")) {

				setLocale(new Locale("ja"));
			}

			else if (language.equals("fr")) {

				setLocale(new Locale("fr"));
			}

			else if (language.equals("ru")) {

				setLocale(new Locale("ru"));
			}

			else if (language.equals("ar")) {

				setLocale(new Locale("ar"));
			}

			else if (language.equals("tr")) {

				setLocale(new Locale("tr"));
			}

			else if (language.equals("in")) {

				setLocale(new Locale("in"));
			} else if (language.equals("zh")) {

				setLocale(new Locale("zh"));
			} else if (language.equals("ko")) {
				setLocale(new Locale("ko"));
			} else
				setLocale(new Locale(Locale.getDefault().getLanguage()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Runs on the Timer's thread, not the main thread. The refresh is skipped on API 10 and below,
	 * when the notification pref is off, and while notificationPaused is set.
	 */
	private void periodicTick() {
		if (Build.VERSION.SDK_INT > 10) {

			if (ApplicationEx.getPrefs().getBoolean("notification", true)) {
				
				if (!ApplicationEx.notificationPaused) {
					// Timer ticks are the only path that samples traffic. Other refreshes run
					// with showSpeed false.
					showSpeed = true;
					refreshNotification();
					showSpeed = false;
				}

			}

		}
		// 8 ticks of 2 s means TrafficMonitor is checked about every 16 s. The counter resets even
		// when the check throws.
		if (ProcessUtils.isNetworkSpeedProtectEnabled(service.getApplicationContext())) {
			tickCount++;
			if (tickCount == 8) {
				try {
					TrafficMonitor.getInstance(this.service).checkAndNotify();
				} catch (Exception e) {
					e.printStackTrace();
				}
				tickCount = 0;
			}
		}
	}

	/**
	 * Keeps the previous wifiEnabled value when the manager is not ready yet or the call throws.
	 */
	private void refreshWifiState() {
		if (wifiManager != null) {
			try {
				wifiEnabled = wifiManager.isWifiEnabled();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * A click within 1000 ms of the last accepted one is ignored. is_torch_by_toolbar is written
	 * before the activity starts, so the torch page can see it on launch.
	 */
	private void launchTorch() {
		try {

			long now = System.currentTimeMillis();
			if (now - lastTorchTime > 1000) {

				lastTorchTime = now;

				this.collapseStatusBar((Context) service);

				SharedPreferences sp = ApplicationEx
						.getPrefs();
				Editor spEdit = sp.edit();
				spEdit.putBoolean("is_torch_by_toolbar", true);
				spEdit.apply();
				Intent intent = new Intent(service, TorchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.service.startActivity(intent);
				this.refreshNotification();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on a worker thread from buttonReceiver. Each direction logs its own analytics label;
	 * any exception sends message 1 to the handler.
	 */
	private void toggleWifi() {
		try {
			if (wifiManager == null)
				return;
			if (wifiManager.isWifiEnabled()) {

				wifiManager.setWifiEnabled(false);

				Analytics.getInstance().logButtonClick("StatusBar-Wifi-Off");


			} else {


				wifiManager.setWifiEnabled(true);

				Analytics.getInstance().logButtonClick("StatusBar-Wifi-On");
			}

		} catch (Exception e) {
			handler.sendEmptyMessage(1);

		}
	}

	/**
	 * Rebuilds the whole RemoteViews each time and posts it as notification 1. pendingPercent,
	 * when set by a SizePair event, replaces the live memory reading for one successful post.
	 */
	void refreshNotification() {
		try {
			RemoteViews view = null;
			this.refreshWifiState();
			percent = pendingPercent == -1 ? ((int) Math.round((float) (MemoryUtil
					.getTotalMemory() - MemoryUtil
					.getAvailableMemory((Context) this.service))
					/ MemoryUtil.getTotalMemory() * 1.0 * 100.0) ) : pendingPercent;
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					(Context) this.service);
			builder.setOngoing(true);
			builder.setPriority(2);
			// Uptime is used as the when value, so it changes on every rebuild.
			long when = SystemClock.uptimeMillis();

			builder.setWhen(when);
			view = new RemoteViews(
					this.service.getPackageName(), R.layout.c1);
			view.setTextViewText(R.id.ro, this.service.getResources()
					.getString(R.string.f1));
			view.setTextViewText(R.id.rs, this.service.getResources()
					.getString(R.string.dn));
			view.setTextViewText(R.id.ry, this.service.getResources()
					.getString(R.string.t7));
			view.setTextViewText(R.id.rv, this.service.getResources()
					.getString(R.string.a1j));

			// If any step in this block throws, only the s6 text is reset and notify is skipped.
			// The notification already on screen stays, and pendingPercent keeps its value.
			try {

				if (ProcessUtils.isNetworkSpeedProtectEnabled(service
						.getApplicationContext())
						&& DeviceUtils
								.isNetworkAvailable((Context) service)) {

					view.setTextViewText(R.id.s6, this.service.getResources()
							.getString(R.string.vo));
				} else
					view.setTextViewText(R.id.s6, this.service.getResources()
							.getString(R.string.ot));

				if (app != null) {
					if (ApplicationEx.getPrefs()
							.getBoolean("isShowJunkCleanDot", false))

						view.setViewVisibility(R.id.rn, View.VISIBLE);
					else
						view.setViewVisibility(R.id.rn, View.GONE);

					// showNetDot also decides whether the s2 tap opens the history page or the
					// speed page, both here and in buttonReceiver.
					if (ApplicationEx
							.getPrefs().getBoolean(
									"isShowNetDot",

									false)
							&& DeviceUtils
									.isNetworkAvailable((Context) service)) {
						showNetDot = true;
						view.setViewVisibility(R.id.s7, View.VISIBLE);
					} else {
						showNetDot = false;
						view.setViewVisibility(R.id.s7, View.GONE);
					}

				}

				// Example: previous sample 10,000,000 and now 10,400,000 give (400,000) / 2 =
				// 200,000 per second in the units getTotalTraffic returns, then formatted with a
				// unit and "/s".
				if (showSpeed) {

					Long now = MemoryUtil.getTotalTraffic();
					if (lastSpeedSample == 0)
						lastSpeedSample = now;
					// 两次采样间隔 2 秒
					long speed = (now - lastSpeedSample) / 2;
					lastSpeedSample = now;
					lastSpeedText = FileSizeFormatter.formatSizeWithUnit(speed) + "/s";
				}
				if (lastSpeedText != null) {
					view.setTextViewText(R.id.s5, lastSpeedText);
				}

				view.setTextViewText(R.id.s1, this.service.getResources()
						.getString(R.string.ig));

				this.notificationViews = view;

				view.setTextViewText(R.id.rr, percent + "%");

				// Above 50 percent uses the dy color; 50 and below use du.
				if (percent > 50)
					view.setTextColor(R.id.rr, this.service.getResources()
							.getColor(R.color.dy));
				else
					view.setTextColor(R.id.rr, this.service.getResources()
							.getColor(R.color.du));

				if (this.wifiEnabled)
					view.setImageViewResource(R.id.ru, R.drawable.mm);
				else
					view.setImageViewResource(R.id.ru, R.drawable.mn);

				// canCollapse false: the buttons get activity or broadcast PendingIntents with
				// request codes seed+1 to seed+6. The distinct codes keep the two ButtonClick
				// broadcasts for rt and rz as separate PendingIntents, so each keeps its own
				// ButtonId extra under FLAG_UPDATE_CURRENT.
				if (!this.canCollapse) {
					Intent intent2 = new Intent(this.service,
							JunkClearActivity.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent2.putExtra("KEY_COME_FROM_STATUS_BAR_BUTTON", true);
					intent2.putExtra("tomain", 1);

					int seed = (int) SystemClock.uptimeMillis();
					view.setOnClickPendingIntent(R.id.rl, PendingIntent
							.getActivity(this.service, seed + 1, intent2,
									PendingIntent.FLAG_UPDATE_CURRENT));

					Intent boostIntent = new Intent(this.service,
							ToolBarBoostActivity.class);
					boostIntent.putExtra("KEY_COME_FROM_STATUS_BAR_BUTTON",
							true);

					boostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					view.setOnClickPendingIntent(R.id.rp, PendingIntent
							.getActivity(this.service, seed + 2, boostIntent,
									PendingIntent.FLAG_UPDATE_CURRENT));

					Intent intentSpeed = null;
					if (showNetDot) {
						intentSpeed = new Intent(this.service,
								NetworkProtectHistoryActivity.class);
						intentSpeed.putExtra("bar_to_history", true);

					} else {
						intentSpeed = new Intent(this.service,
								NetSpeedActivity.class);
						intentSpeed.putExtra("bar_to_speed", true);

					}
					intentSpeed.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentSpeed.putExtra("KEY_COME_FROM_STATUS_BAR_BUTTON",
							true);

					view.setOnClickPendingIntent(R.id.s2, PendingIntent
							.getActivity(this.service, seed + 4, intentSpeed,
									PendingIntent.FLAG_UPDATE_CURRENT));
					// The rt and rz taps do not open pages directly; they reach buttonReceiver as
					// ButtonClick broadcasts.
					Intent intentWIFI = new Intent(
							"com.notifications.intent.action.ButtonClick");

					intentWIFI.putExtra("ButtonId", R.id.rt);

					view.setOnClickPendingIntent(R.id.rt, PendingIntent
							.getBroadcast(this.service, seed + 3, intentWIFI,
									PendingIntent.FLAG_UPDATE_CURRENT));

					Intent intentTorch = new Intent(
							"com.notifications.intent.action.ButtonClick");
					intentTorch.putExtra("ButtonId", R.id.rz);
					intentTorch.putExtra("ButtonStatus", torchOn);

					view.setOnClickPendingIntent(R.id.rz, PendingIntent
							.getBroadcast(this.service, seed + 5, intentTorch,
									PendingIntent.FLAG_UPDATE_CURRENT));

					Intent intent = new Intent(this.service,
							SplashActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("todevice", 1);
					intent.putExtra("KEY_COME_FROM_STATUS_BAR_BUTTON", true);
					view.setOnClickPendingIntent(R.id.rw, PendingIntent
							.getActivity(this.service, seed + 6, intent,
									PendingIntent.FLAG_UPDATE_CURRENT));

				} else {

					Intent intent2 = new Intent(this.service,
							JunkClearActivity.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent2.putExtra("KEY_COME_FROM_STATUS_BAR_BUTTON", true);

					intent2.putExtra("tomain", 1);
					int seed = (int) SystemClock.uptimeMillis();
					view.setOnClickPendingIntent(R.id.rl, PendingIntent
							.getActivity(this.service, seed + 1, intent2,
									PendingIntent.FLAG_UPDATE_CURRENT));

					Intent boostIntent = new Intent(this.service,
							ToolBarBoostActivity.class);
					boostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					boostIntent.putExtra("KEY_COME_FROM_STATUS_BAR_BUTTON",
							true);

					view.setOnClickPendingIntent(R.id.rp, PendingIntent
							.getActivity(this.service, seed + 2, boostIntent,
									PendingIntent.FLAG_UPDATE_CURRENT));

					Intent intentSpeed = null;
					if (showNetDot) {
						intentSpeed = new Intent(this.service,
								NetworkProtectHistoryActivity.class);
						intentSpeed.putExtra("bar_to_history", true);

					} else {
						intentSpeed = new Intent(this.service,
								NetSpeedActivity.class);
						intentSpeed.putExtra("bar_to_speed", true);

					}
					intentSpeed.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentSpeed.putExtra("KEY_COME_FROM_STATUS_BAR_BUTTON",
							true);

					view.setOnClickPendingIntent(R.id.s2, PendingIntent
							.getActivity(this.service, seed + 4, intentSpeed,
									PendingIntent.FLAG_UPDATE_CURRENT));

					Intent intentWIFI = new Intent(
							"com.notifications.intent.action.ButtonClick");
					intentWIFI.putExtra("ButtonId", R.id.rt);
					view.setOnClickPendingIntent(R.id.rt, PendingIntent
							.getBroadcast(this.service, seed + 3, intentWIFI,
									PendingIntent.FLAG_UPDATE_CURRENT));

					Intent intentTorch = new Intent(
							"com.notifications.intent.action.ButtonClick");
					intentTorch.putExtra("ButtonId", R.id.rz);
					intentTorch.putExtra("ButtonStatus", torchOn);
					view.setOnClickPendingIntent(R.id.rz, PendingIntent
							.getBroadcast(this.service, seed + 5, intentTorch,
									PendingIntent.FLAG_UPDATE_CURRENT));

					Intent intent = new Intent(this.service,
							DeviceInfoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("tomain", 1);
					intent.putExtra("KEY_COME_FROM_STATUS_BAR_BUTTON", true);
					view.setOnClickPendingIntent(R.id.rw, PendingIntent
							.getActivity(this.service, seed + 6, intent,
									PendingIntent.FLAG_UPDATE_CURRENT));

				}
				// The s0 icon follows the is_torch_on pref as read at this point.
				torchOn = ApplicationEx
						.getPrefs().getBoolean("is_torch_on",
								false);
				if (this.torchOn) {
					view.setImageViewResource(R.id.s0, R.drawable.ip);
				} else {
					view.setImageViewResource(R.id.s0, R.drawable.iq);
				}

				// A CPU reading of 0 or less switches the ry label to dg and uses the battery
				// temperature. Example: 40 in Celsius mode shows "40℃" in color dy, since it is
				// above 37. A temperature of 0 shows "N/A" in du.
				int temp;
				if (ApplicationEx.cpuTemperature <= 0) {
					view.setTextViewText(R.id.ry, this.service.getText(R.string.dg));
					temp = DeviceTemperature.getBatteryTemperature();
				} else {
					view.setTextViewText(R.id.ry, this.service.getText(R.string.wp));
					temp = ApplicationEx.cpuTemperature;
				}
				String temperature = temp == 0 ? "N/A" : app
						.isCelsius() ? temp + "\u2103" : DeviceTemperature.celsiusToFahrenheit(temp)
						+ "\u00b0";

				view.setTextViewText(R.id.rx, temperature);
				if (temp != 0) {
					if (temp > 37)
						view.setTextColor(
								R.id.rx,
								this.service.getResources().getColor(
										R.color.dy));
					else
						view.setTextColor(
								R.id.rx,
								this.service.getResources().getColor(
										R.color.du));

				} else {
					view.setTextColor(
							R.id.rx,
							this.service.getResources().getColor(R.color.du));
				}

				builder.setSmallIcon(R.drawable.hf);

				builder.setContent(view);

				((NotificationManager) this.service
						.getSystemService("notification")).notify(1,
						builder.build());
				// Cleared only after a successful notify, so the next refresh reads live memory
				// again.
				pendingPercent = -1;
			} catch (Exception e) {

				view.setTextViewText(R.id.s6, this.service.getResources()
						.getString(R.string.ot));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void cancelNotification(int id) {
		NotificationManager manager = (NotificationManager) service
				.getSystemService(service.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}

	/**
	 * Handles three actions: notification button clicks, torch page changes and protection log
	 * changes. onReceive is synchronized on the receiver object, so broadcasts are handled one at
	 * a time.
	 */
	public void registerButtonReceiver() {
		buttonReceiver = new BroadcastReceiver() {
			@SuppressLint("InlinedApi")
			@Override
			public synchronized void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.notifications.intent.action.ButtonClick")) {
					// A missing extra gives 0, which matches no case, so nothing happens.
					int buttonId = intent.getIntExtra("ButtonId", 0);
					switch (buttonId) {
					case R.id.rl:
						AlarmController
								.this.collapseStatusBar((Context) AlarmController.this.service);

						Intent intent2 = new Intent(AlarmController.this.service,
								JunkClearActivity.class);

						intent2.putExtra("tomain", 1);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						AlarmController.this.service.startActivity(intent2);
						break;
					case R.id.rt:

						AppIconLoader
								.handleStatusBarClick((ApplicationEx) AlarmController.this.service
										.getApplication());
						// Runs the toggle on its own thread, so the WifiManager call stays off the
						// receiver's thread.
						new Thread(new Runnable() {
							public void run() {

								toggleWifi();

							}
						}).start();

						break;
					case R.id.rz:
						AppIconLoader
								.handleStatusBarClick((ApplicationEx) AlarmController.this.service
										.getApplication());

						Analytics.getInstance().logButtonClick(
								"StatusBar-FlashLight");



						launchTorch();
						break;
					case R.id.rw:
						AlarmController
								.this.collapseStatusBar((Context) AlarmController.this.service);

						Intent deviceIntent = new Intent(AlarmController.this.service,
								DeviceInfoActivity.class);
						deviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						deviceIntent.putExtra("tomain", 1);
						AlarmController.this.service.startActivity(deviceIntent);
						break;
					case R.id.s2:
						AlarmController
								.this.collapseStatusBar((Context) AlarmController.this.service);

						Intent intent1 = null;

						if (showNetDot) {
							intent1 = new Intent(AlarmController.this.service,
									NetworkProtectHistoryActivity.class);
							intent1.putExtra("bar_to_history", true);

						} else {
							intent1 = new Intent(AlarmController.this.service,
									NetSpeedActivity.class);
							intent1.putExtra("bar_to_speed", true);

						}

						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);

						AlarmController.this.service.startActivity(intent1);
						break;
					}

				}
				// The icon change is made only when a view has already been built;
				// refreshNotificationIfEnabled then posts, subject to the pref and the pause flag.
				if (action.equals("com.cyterex.clean.torchpage.change")) {
					if (notificationViews != null) {
						boolean status = intent.getBooleanExtra(
								"torch_status", false);
						if (status) {
							notificationViews.setImageViewResource(R.id.s0,
									R.drawable.h_);
						} else
							notificationViews.setImageViewResource(R.id.s0,
									R.drawable.h9);

						AlarmController.this.refreshNotificationIfEnabled();
					}

				}
				// Sets isShowNetDot only for packages in neither the protected set nor the ignored
				// set. The dot appears on the next refresh while the network is available.
				if (action.equals("action_protect_log_change")) {
					if (ProcessUtils.isNetworkSpeedProtectEnabled(service
							.getApplicationContext())) {
						Set<String> set = FlashlightController
								.getProtectedPackages((Context) service);
						set.addAll(FlashlightController.getIgnoredPackages(service));
						String pName = intent.getStringExtra("pName");

						if (!set.contains(pName)) {
							ApplicationEx
									.getPrefs().edit()
									.putBoolean("isShowNetDot", true)
									.apply();

						}

					}

				}

			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.notifications.intent.action.ButtonClick");
		intentFilter.addAction("com.cyterex.clean.torchpage.change");
		intentFilter.addAction("action_protect_log_change");
		intentFilter.addAction("action_protect_change");
		// On API 33 and up, the receiver is registered as not exported to other apps.
		if (Build.VERSION.SDK_INT >= 33) {
			service.registerReceiver(buttonReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			service.registerReceiver(buttonReceiver, intentFilter);
		}
	}

	/**
	 * Called on the constructor's worker thread. The receiver reposts notification 1 on each Wi-Fi
	 * state change, subject to the notification pref and the pause flag.
	 */
	public void registerWifiReceiver() {
		try {
			wifiManager = (WifiManager) service.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);

		} catch (Exception e) {
			e.printStackTrace();
		}

		wifiReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Build.VERSION.SDK_INT > 10) {
					String action = intent.getAction();
					if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {

						if (ApplicationEx
								.getPrefs()
								.getBoolean("notification", true)) {
							
							if (!ApplicationEx.notificationPaused) {

							refreshNotification();

						}}
					}
				}

			}
		};
		// Reads the current state once before registering, so the first refresh shows the right
		// Wi-Fi icon.
		this.refreshWifiState();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		service.registerReceiver(wifiReceiver, intentFilter);
	}

	/**
	 * The entry point for event-driven refreshes. It clears showSpeed so traffic is not sampled,
	 * and it skips on API 10 and below, when the pref is off, or while notificationPaused is set.
	 */
	public void refreshNotificationIfEnabled() {
		if (Build.VERSION.SDK_INT > 10) {

			if (ApplicationEx.getPrefs().getBoolean("notification", true)) {
				Boolean isLauncherMode = ApplicationEx.notificationPaused;

				if (!isLauncherMode) {
					showSpeed = false;
					refreshNotification();

				}

			}

		}

	}

	/**
	 * The timer is stopped before notification 1 is cancelled, so a later tick cannot repost it.
	 * Clearing instance lets the next getInstance build a fresh controller.
	 */
	public void release() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		this.cancelNotification(1);
		instance = null;
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);

		try {
			service.unregisterReceiver(buttonReceiver);
			service.unregisterReceiver(wifiReceiver);
		} catch (Exception e) {

		}

	}

	/**
	 * Total 0, or used equal to total, returns early and leaves pendingPercent unchanged.
	 */
	public void onEventMainThread(SizePair pair) {
		// Posters build SizePair(used, total).
		long total = pair.getSecond();
		long used = pair.getFirst();
		long chang = total - used;
		if (total == 0 || chang == 0) {
			return;
		}
		// Example: total 4000, used 1000 gives chang 3000 and pendingPercent round(1000 /
		// 4000 * 100) = 25.
		pendingPercent = (int) Math
				.round((float) (total - chang) / total * 1.0 * 100.0);
		// The stored percent is shown by the next successful refresh, then reset to -1.
		if (ApplicationEx.getPrefs().getBoolean("notification", true)) {
			this.refreshNotificationIfEnabled();

		}
	}

	public void onEventMainThread(NotificationRefreshEvent event) {
		this.refreshNotificationIfEnabled();
	}

	/**
	 * 开启时重新计算内存占用百分比并刷新通知栏，关闭时取消通知。
	 */
	public void onEventMainThread(FlagState event) {
		// Unlike refreshNotificationIfEnabled, this does not check the notification pref or the
		// pause flag before posting.
		if (event.getFlag()) {
			percent = (int) Math.round((float) (MemoryUtil.getTotalMemory() - MemoryUtil
					.getAvailableMemory((Context) service))
					/ MemoryUtil.getTotalMemory() * 1.0 * 100.0);
			if (Build.VERSION.SDK_INT > 10) {
				refreshNotification();
			}
		} else {
			cancelNotification(1);
		}
	}

	/**
	 * API > 22 时将 is_torch_on 重置为 false 并刷新通知栏。
	 */
	public void onEventMainThread(TorchExitEvent event) {
		if (Build.VERSION.SDK_INT > 22) {
			ApplicationEx.getPrefs().edit().putBoolean("is_torch_on", false).apply();
			this.refreshNotification();

		}
	}

	/**
	 * Passes the event's name to TrafficMonitor.notifyBlocked on the main thread.
	 */
	public void onEventMainThread(NameRecord event) {

		TrafficMonitor.getInstance(this.service).notifyBlocked(event.name);
	}

	/**
	 * An enabled flag stops the periodic ticks. A disabled flag restarts them with the same 0 ms
	 * delay and 2000 ms period, but only if no timer is running.
	 */
	public void onEventMainThread(FlagRecord event) {

		if (event.enabled) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} else {
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							periodicTick();
						} catch (Exception e) {

						}
					}
				}, 0, 2000);
			}
		}

	}

	/**
	 * 只有当数值所在的等级发生变化时才刷新通知栏。
	 */
	public void onEventMainThread(LongValue event) {

		if (ApplicationEx.getPrefs().getBoolean("notification",
				true)) {
			
			if (!ApplicationEx.notificationPaused) {

			try {
				long value = event.getValue();
				// Example: lastValue 30 and value 45 are both level 2, so nothing happens. Value
				// 65 is level 3, so the notification refreshes and lastValue becomes 65.
				if (toLevel(lastValue) != toLevel(value)) {
					lastValue = value;
					refreshNotification();
				}

			} catch (Exception e) {

			}

		}}

	}

	/**
	 * Removes notification 1 only; notification 211 and the timer are left as they are.
	 */
	public void onEventMainThread(NotificationCancelEvent event) {
		cancelNotification(1);

	}

	/**
	 * Refreshes notification 1, then notification 211 if notification access is granted and the
	 * quiet switch is on. The language is applied first so the strings in notification 211 use the
	 * chosen locale.
	 */
	public void onEventMainThread(NotificationUpdateEvent event) {
		if (ApplicationEx.getPrefs().getBoolean("notification",
				true)) {

			refreshNotificationIfEnabled();

		}

		if (NotificationListFragment.isNotificationAccessEnabled(service)) {
			boolean active = app.getQuietNotificationPrefs()
					.getBoolean("quiet_notifications_switch", false);
			if (active) {

				if (Build.VERSION.SDK_INT > 10) {
					applyLanguage();
					updateQuietNotifications();
				}

			}
		}

	}

	/**
	 * Sets torchOn from the event, then rebuilds the notification.
	 */
	public void onEventMainThread(EnabledFlag event) {
		torchOn = event.isEnabled();
		this.refreshNotification();

	}

	/**
	 * 更新免打扰通知，开启时展开通知栏。
	 */
	public void onEventMainThread(AppListState event) {
		if (Build.VERSION.SDK_INT > 10) {
			this.applyLanguage();
			updateNotification(event.enabled, event.apps);
			if (!event.enabled) {
				return;
			}

			// API 16 and below use the method expand; later versions use expandNotificationsPanel.
			// The panel opens only when the list is enabled, and any reflection failure is
			// swallowed.
			int currentapiVersion = Build.VERSION.SDK_INT;
			try {
				Object statusBarManager = service
						.getSystemService("statusbar");
				Class statusBarManagerClass = Class
						.forName("android.app.StatusBarManager");
				Method expandNotificationsPanel = null;
				if (statusBarManager != null) {
					if (currentapiVersion <= 16) {
						expandNotificationsPanel = statusBarManagerClass
								.getMethod("expand");
					} else {
						expandNotificationsPanel = statusBarManagerClass
								.getMethod("expandNotificationsPanel");
					}

					expandNotificationsPanel.setAccessible(true);

					expandNotificationsPanel.invoke(statusBarManager);
				}
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Posts or cancels notification 211 with the event's list. It does not expand the status bar.
	 */
	public void onEventMainThread(AppListResult event) {
		if (Build.VERSION.SDK_INT > 10) {
			this.applyLanguage();
			updateNotification(event.active, event.appList);
		}

	}

}
