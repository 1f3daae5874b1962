/*
 * Watches battery-change and close-system-dialogs broadcasts with a receiver registered in the
 * constructor and unregistered by release. Each battery change updates the charging flag, and when
 * the persisted status shows charging has just started, it launches QuickChargingActivity or
 * BoostChargingNoteActivity or posts a notification, depending on the boost setting, device
 * language, whether a home screen is in front and the service scheduler state. It also posts the
 * battery percentage on EventBus and, at most once per 150 seconds, appends temperature and memory
 * samples to 24-hour JSON histories in preferences before posting StatsRecordedEvent. A home-key
 * broadcast is relayed as an app broadcast.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.BoostChargingNoteActivity;
import com.cyterex.clean.activity.QuickChargingActivity;
import com.cyterex.clean.model.event.LongValue;
import com.cyterex.clean.model.event.StatsRecordedEvent;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.locker.list.DeviceUtils;
import com.cyterex.util.AppIconLoader;
import com.cyterex.util.DeviceTemperature;
import com.cyterex.util.MemoryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChargeBoostManager {

	private static ChargeBoostManager instance = null;
	// 服务
	private MainService service;
	// 桌面应用的包名
	private List<String> homePackages = null;

	private ChargeBoostManager(MainService service){
		this.service = service;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
		// battery state to the receiver.
		this.service.registerReceiver(batteryReceiver, intentFilter);
	}

	private boolean charging = false;

	/**
	 * Copy of the persisted lastChargeStatus (1 charging, 0 not), read again on each broadcast so
	 * a charge start is detected even by a new manager instance.
	 */
	private int lastChargeStatus = 0;
	// 获取充电广播
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				ApplicationEx application = (ApplicationEx) service.getApplication();
				// 获取温度
				@SuppressWarnings("unused")
				int temperatureIntent = intent.getIntExtra("temperature", 0);
				lastChargeStatus = ApplicationEx.getPrefs().getInt("lastChargeStatus", 0);
				// Charging and full count as charging; every other status, including a missing
				// extra, counts as not charging.
				switch(intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN))
				{
				case BatteryManager.BATTERY_STATUS_CHARGING:
				case BatteryManager.BATTERY_STATUS_FULL:
					charging = true;

					// Only the first charging broadcast after a not-charging one can prompt; later
					// ones in the same charge only rewrite status 1.
					if (lastChargeStatus == 0)
					{
						// 上次未在充电，刚开始充电
						boolean boosting = true;
						// A stored user choice wins; otherwise the default comes from
						// AppIconLoader.
						if (ApplicationEx.getPrefs().contains("boost_charging")){
							boosting = ApplicationEx.getPrefs().getBoolean("boost_charging", true);
						}else{
							boosting = AppIconLoader.isBoostChargingDefault();
						}
						// Refreshed here so isHomeInForeground, called just below, has a list;
						// before the first charge start the list is null and that check returns
						// false.
						homePackages = loadHomePackages();

						String curCC = context.getResources().getConfiguration().locale.getLanguage();

						// 分语言提示
						boolean isFirstPlay = false;
						// 开启提示
						boolean isNotFirst = ApplicationEx.getPrefs().getBoolean("boost_charging_note", false);
						// The first-time note is offered only while boost_charging_note is false
						// and the language code is one of those listed.
						if (!isNotFirst){
							String[] curLays = {"en","zh","es","pt","fr","de","it","ja","tr","in","ar","ko"};
							if (Arrays.asList(curLays).contains(curCC) ){
								isFirstPlay = true;
							}
						}

						// && binds tighter, so this reads (home not in front and scheduler not
						// ready) or scheduler not idle; with the scheduler ready and idle the
						// first branch is skipped whatever is in front, and with it busy the
						// branch is always taken.
						if (!isHomeInForeground() && !service.isSchedulerReady() || !service.isSchedulerIdle())
						{
							// In this branch boost-on does nothing; only a first-time user with
							// boost off gets the notification.
							if (!boosting && isFirstPlay){
								showBoostNotification(application, context);
							}
						}else if (boosting){
							try {
								Intent intentpop = new Intent();
								intentpop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intentpop.setClass(context,
										QuickChargingActivity.class);
								context.startActivity(intentpop);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if (isFirstPlay){
							// 首次播放提示，如果当前检测中，则改为通知栏提示。
							if (ScheduledCheckManager.getInstance(service).isActive())
							{
								showBoostNotification(application, context);
							}else{
								try {
									Intent intentpop = new Intent();
									intentpop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intentpop.setClass(context,
											BoostChargingNoteActivity.class);
									context.startActivity(intentpop);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}
					ApplicationEx.getPrefs().edit().putInt("lastChargeStatus", 1).apply();
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
				default:
					charging = false;
					ApplicationEx.getPrefs().edit().putInt("lastChargeStatus", 0).apply();
					break;
				}
				// Battery percentage in integer math: level 45 with scale 50 gives 45*100/50 = 90;
				// missing extras default to 100/100, giving 100.
				long amp = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100)*100/intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				LongValue lv = new LongValue();
				lv.setValue(amp);
				EventBus.getDefault().post(lv);

				long curTime = System.currentTimeMillis();
				try {
					SharedPreferences prefs = DeviceTemperature.getRecordingTimePrefs(context);
					long lastTime = prefs.getLong("temp_time_key", 0);

					// 每150秒记录一次
					if (curTime - lastTime > (long) (2.5 * 60 * 1000) || lastTime > curTime)
					{
						// The check also passes when the stored time is ahead of now, such as
						// after the clock moved back; the time is saved before sampling, so a
						// failed sample still waits another 150 s.
						prefs.edit().putLong("temp_time_key", curTime).apply();

						long sizeTotal = MemoryUtil.getTotalMemory();
						long sizeAvailable = MemoryUtil.getAvailableMemory(context.getApplicationContext());
						long size = sizeTotal - sizeAvailable;

						int current_main_temp = ApplicationEx.cpuTemperature;
						int current_temp = ApplicationEx.batteryTemperature;
						if (current_temp == 0)
						{
							current_temp = current_main_temp;
						}
						// Used share of memory, truncated: 3 000 used of 4 000 total gives 75.
						int current_ram = (int) ((size *1.0 / sizeTotal) * 100.0);

						String json_array = prefs.getString("json_array_temp", "@@");
						String json_array_bt = prefs.getString("json_array_batter_temp", "@@");
						String json_array_ram = prefs.getString("json_array_ram", "@@");

						// 手机温度记录
						saveTempRecord(json_array, prefs, current_main_temp, curTime, "json_array_temp");

						// 电池温度记录
						saveTempRecord(json_array_bt, prefs, current_temp, curTime, "json_array_batter_temp");

						// 使用内存百分比
						saveTempRecord(json_array_ram, prefs, current_ram, curTime, "json_array_ram");

						// Posted only after all three histories are saved; an exception in any
						// save skips the rest and this event.
						StatsRecordedEvent ev = new StatsRecordedEvent();
						EventBus.getDefault().post(ev);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
				//只处理点击了“主页”按钮的事件，其他情况忽略：
				final String SYSTEM_REASON = "reason";
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					// Only the reason homekey is relayed; other reasons and a missing reason are
					// ignored.
					if (reason.equals("homekey")) {
						//点击了“主页”按钮
						service.sendBroadcast(new Intent("com.cyterex.clean.ACTION_SCREEN_BOOST"));
					}
				}
			}
		}

	};

	public static ChargeBoostManager getInstance(MainService service){
		if (instance==null){
			instance = new ChargeBoostManager(service);
		}

		return instance;
	}

	/**
	 * Posts at most once per 72 hours (259 200 000 ms, within int range) and only when
	 * first_launch_time is at least a minute old, where a missing value reads as 0 and passes; the
	 * fixed id 95599 replaces any earlier post, and the time is stored only after posting.
	 */
	private void showBoostNotification(ApplicationEx application, Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// 只推荐超出1分钟的用户
			Long firstSetTime = System.currentTimeMillis() - ApplicationEx.getPrefs().getLong("first_launch_time", 0);
			if (firstSetTime < (long) (1 * 60 * 1000))
				return;
			Long curTime = System.currentTimeMillis();
			Long lastTime = ApplicationEx.getPrefs().getLong("boost_charging_note_time", 0);

			if ((curTime - lastTime) >= (long) (72 * 60 * 60 * 1000) || lastTime == 0)
			{
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder muBuilder = new NotificationCompat.Builder(context);
				muBuilder.setWhen(System.currentTimeMillis());
				muBuilder.setSmallIcon(R.drawable.icon);
				muBuilder.setAutoCancel(true);
				muBuilder.setTicker(context.getResources().getString(R.string.oy));

				RemoteViews remoteview = new RemoteViews(
						context.getPackageName(), R.layout.ex);
				remoteview.setTextViewText(R.id.bl, service.getString(R.string.oy));
				remoteview.setTextViewText(R.id.a2h, service.getString(R.string.ox));
				muBuilder.setContent(remoteview);

				Intent blockIntent = new Intent(context, BoostChargingNoteActivity.class);
				// 标记为从通知栏点击
				blockIntent.putExtra("from_notification", true);
				PendingIntent pendingIntent = PendingIntent.getActivity(service,
						0, blockIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				muBuilder.setContentIntent(pendingIntent);

				notificationManager.notify(95599, muBuilder.build());
				SharedPreferences.Editor editor = ApplicationEx.getPrefs().edit();
				editor.putLong("boost_charging_note_time", curTime);
				editor.apply();
			}

		}
	}

	/**
	 * Keeps the history under preKey as a "stones" array of temp/time items, and "@@" starts a
	 * one-item list. Otherwise items are keyed by time, those 24 hours old or more or dated after
	 * curTime are dropped, and the new sample is added; with items at T-25h, T-1h and T+5min,
	 * saving at T leaves T-1h and T. The HashMap gives no time order in the rewritten array, and a
	 * repeated time keeps the last value read.
	 */
	@SuppressLint("UseSparseArrays")
	private void saveTempRecord(String json, SharedPreferences prefs, int currentTemp, long curTime, String preKey) throws JSONException{
		if(json.equals("@@")) {
			JSONObject jsonObject = new JSONObject();
			JSONArray array = new JSONArray();
			JSONObject item = new JSONObject();
			item.put("temp", currentTemp);
			item.put("time", curTime);
			array.put(item);
			jsonObject.put("stones", array);
			prefs.edit().putString(preKey, jsonObject.toString()).apply();
		} else {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray array = jsonObject.getJSONArray("stones");

			Map<Long, Integer> maps = new HashMap<Long, Integer>();
			// 检测一天内的温度记录
			for (int i = 0; i < array.length(); i++) {
				// 循环遍历
				Object object = array.opt(i);
				JSONObject item = new JSONObject(((JSONObject) object).toString());
				Long itemTime = item.getLong("time");
				int itemTemp = item.getInt("temp");
				maps.put(itemTime, itemTemp);
			}

			// 删除记录
			List<Long> deleteRecords = new ArrayList<Long>();
			for (Long date : maps.keySet()) {
				if (curTime - date >= (long)(24 * 60 * 60 * 1000)) {
					deleteRecords.add(date);
				}

				if (date > curTime) {
					deleteRecords.add(date);
				}
			}

			// 清除记录
			for (Long date : deleteRecords) {
				maps.remove(date);
			}

			maps.put(curTime, currentTemp);

			jsonObject = new JSONObject();
			array = new JSONArray();

			for (Long date : maps.keySet()) {
				JSONObject item = new JSONObject();
				item.put("time", date);
				item.put("temp", maps.get(date));
				array.put(item);
			}

			jsonObject.put("stones", array);

			prefs.edit().putString(preKey, jsonObject.toString()).apply();
		}
	}

	/**
	 * Lists the packages of activities that answer MAIN with CATEGORY_HOME; on failure it returns
	 * what was gathered so far, possibly an empty list.
	 */
	private List<String> loadHomePackages() {
		List<String> names = new ArrayList<String>();
		try {
			PackageManager packageManager = service.getPackageManager();

			// 桌面
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			for( ResolveInfo homeItem : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY) )
			{
				names.add(homeItem.activityInfo.packageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return names;
	}

	public boolean isCharging(){
		return this.charging;
	}

	/**
	 * True only when service and homePackages are set and the front app is a home package, found
	 * by the top task up to SDK 20, by the first running process name on SDK 21+ without usage
	 * access, or by MemoryUtil's foreground package with access.
	 */
	public boolean isHomeInForeground()
	{
		if (service != null && homePackages != null)
		{
			if (android.os.Build.VERSION.SDK_INT <= 20)
			{
				// 安卓5.0之前
				ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
				if (info==null || !homePackages.contains(
						info.get(0).topActivity.getPackageName())){
					return false;
				}
			}
			else
			{
				if(DeviceUtils.isUsageAccessDenied(service.getApplicationContext()))
				{
					ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> appProcessInfo = am.getRunningAppProcesses();
					if (appProcessInfo==null || !homePackages.contains(appProcessInfo.get(0).processName)){
						return false;
					}
				}
				else
				{
					String fg = MemoryUtil.getForegroundPackage(service.getApplicationContext());
					if (fg == null || !homePackages.contains(fg)) {
						return false;
					}
				}

			}

			return true;
		}

		return false;
	}
	/**
	 * Clears the shared reference first, then unregisters the receiver; any unregister failure,
	 * such as on a second call, is swallowed.
	 */
	public void release(){
		instance = null;
		try{
			this.service.unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
		}
	}
}
