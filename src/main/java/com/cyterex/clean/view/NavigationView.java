/*
 * A navigation drawer panel inflated from a layout, with one click handler per entry that launches
 * a screen and then logs a named button click to Analytics. It subscribes to the default EventBus
 * when built, and again on attach if it is not registered, and unsubscribes on detach.
 * CounterState events refresh a temperature badge, and NavigationOpenedEvent plays a counting
 * animation at most once. Shared preference flags tie the entries together:
 * "is_click_quiet_notification" and "is_click_duplicate_photos", read in restoreState before
 * inflation and written by the open methods, decide whether the similar-photo count animates and
 * when its label is hidden.
 */
package com.cyterex.clean.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.AboutUsActivity;
import com.cyterex.clean.activity.AppLockActivity;
import com.cyterex.clean.activity.CPUBoostActivity;
import com.cyterex.clean.activity.CleanSysCacheActivity;
import com.cyterex.clean.activity.DownloadManagerActivity;
import com.cyterex.clean.activity.FileRecycleActivity;
import com.cyterex.clean.activity.GameBoostActivity;
import com.cyterex.clean.activity.MainSettingActivity;
import com.cyterex.clean.activity.NetSpeedActivity;
import com.cyterex.clean.activity.PicSimilarActivity;
import com.cyterex.clean.activity.PowerBoostActivity;
import com.cyterex.clean.apkmanager.NotificationListFragment;
import com.cyterex.clean.model.event.CounterState;
import com.cyterex.clean.model.event.NavigationOpenedEvent;
import com.cyterex.clean.quietnotifications.QuietNotificationSettingsActivity;
import com.cyterex.clean.quietnotifications.QuietNotificationsIntroActivity;
import com.cyterex.util.DeviceTemperature;
import com.cyterex.util.DrawableLoader;

import java.util.Locale;

import de.greenrobot.event.EventBus;

public class NavigationView extends LinearLayout implements View.OnClickListener {

	private AQuery viewQuery;

	private ScrollView scrollView;

	/**
	 * Rounds to the nearest pixel; for example density 2.75 and 18 dp gives 49.5 + 0.5 = 50.0, so
	 * 50.
	 */
	static int dpToPx(Context context, float dp) {
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	private String[] boostPackages = null;

	public NavigationView(Context context) {
		super(context);
		setupViews(context);
	}

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NavigationView(Context context, AttributeSet atts, int defStyle) {
		super(context, atts, defStyle);
		setupViews(context);
	}

	/**
	 * Shows the R.id.a1j label only when isOverHeat is set. It uses a ℃ suffix in Celsius mode and
	 * otherwise converts with DeviceTemperature.celsiusToFahrenheit and adds a plain degree sign.
	 * Any exception is printed and ignored, so the label keeps its previous state.
	 */
	private void updateTempBadge(final int temp, boolean isOverHeat) {
		try {
			DrawableLoader badge1 = DrawableLoader.load(getContext(), R.xml.a9);
			if (isOverHeat) {
				badge1.tint(getResources().getColor(R.color.dp));
				if (ApplicationEx.getInstance().isCelsius()) {
					viewQuery.id(R.id.a1j).visible().text(temp + "℃");
				} else {
					viewQuery.id(R.id.a1j).visible().text(DeviceTemperature.celsiusToFahrenheit(temp) + "°");
				}
			} else {
				viewQuery.id(R.id.a1j).gone();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The threshold comes from the string pref "temp_value", defaulting to "60". With 60, a
	 * reading of 59 hides the badge, while 60 shows it as over heat. A stored value that is not a
	 * number makes Integer.valueOf throw NumberFormatException, and nothing here catches it.
	 */
	private int getTempColor(int temp) {
		String tempValueString = ApplicationEx.getPrefs(getContext()).getString("temp_value", "60");
		int tempValue = Integer.valueOf(tempValueString);
		int ret_color;

		if (temp < tempValue) {
			updateTempBadge(temp, false);
			ret_color = getResources().getColor(R.color.mw);
		} else {
			updateTempBadge(temp, true);
			ret_color = getResources().getColor(R.color.dp);
		}

		return ret_color;
	}

	private void setupViews(Context context) {

		// This runs before inflation because restoreState only touches prefs and fields;
		// getContext() is already set by the super constructor.
		restoreState();

		// Layout
		View root = inflate(context, R.layout.er, this);
		// Kept so the NavigationOpenedEvent handler can scroll the panel to the bottom.
		scrollView = (ScrollView) root.findViewById(R.id.ic);
		// Every later viewQuery.id(...) lookup searches only inside this inflated tree.
		viewQuery = new AQuery(root);

		// CPU Cooler
		viewQuery.id(R.id.a26).image(buildIcon(R.xml.a8));
		// Each handler opens its screen before logging. If the open call throws, as openSettings,
		// openAboutUs, openCpuCooler or openGalleryManager can because they have no catch, the
		// click is not logged.
		root.findViewById(R.id.a1g).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCpuCooler();
				Analytics.getInstance().logButtonClick("Navigation-CPUCooler");
			}
		});

		// PowerBoost
		root.findViewById(R.id.a18).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openPowerBoost();
				Analytics.getInstance().logButtonClick("Navigation-PowerBoost");
			}
		});

		// 根据 Device 决定是否要显示 PowerBoost 功能
		if (!PowerBoostActivity.isSupported()) {
			// Only the visibility changes and the listener stays attached; openPowerBoost checks
			// isSupported again before starting.
			viewQuery.id(R.id.a18).visibility(View.GONE);
		}

		// GameBoost
		root.findViewById(R.id.a1a).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openGameBoost();
				Analytics.getInstance().logButtonClick("Navigation-GameBoost");
			}
		});

		// AppLock
		root.findViewById(R.id.a1d).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAppLock();
				Analytics.getInstance().logButtonClick("Navigation-AppLock");
			}
		});

		// QuietNotification
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Notification listener access exists only from API 18. Below that, the entry keeps
			// its layout visibility with no listener, and restoreState marks the
			// quiet-notification flag as clicked instead.
			root.findViewById(R.id.a1k).setVisibility(View.VISIBLE);
			root.findViewById(R.id.a1k).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openQuietNotification();
					Analytics.getInstance().logButtonClick("Navigation-QuietNotification");
				}
			});
		}

		// Gallery Manager
		root.findViewById(R.id.a1y).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openGalleryManager();
				Analytics.getInstance().logButtonClick("Navigation-GalleryManager");
			}
		});

		// Download Manager
		root.findViewById(R.id.a1s).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDownloadManager();
				Analytics.getInstance().logButtonClick("Navigation-DownloadManager");
			}
		});

		// Settings
		root.findViewById(R.id.a25).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSettings();
				Analytics.getInstance().logButtonClick("Navigation-Settings");
			}
		});

		// About Us
		root.findViewById(R.id.a28).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAboutUs();
				Analytics.getInstance().logButtonClick("Navigation-AboutUs");
			}
		});

		// Recycle Bin
		root.findViewById(R.id.a22).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openRecycle();
				Analytics.getInstance().logButtonClick("Navigation-Recycle");
			}
		});

		// System Cache
		root.findViewById(R.id.a1v).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSystemCache();
				Analytics.getInstance().logButtonClick("Navigation-SystemCache");
			}
		});

		// NetworkProtect
		root.findViewById(R.id.a1o).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openNetworkProtect();
				Analytics.getInstance().logButtonClick("Navigation-NetworkProtect");
			}
		});

		// A second register of the same subscriber fails in EventBus, which is why
		// onAttachedToWindow checks isRegistered first; after a detach this re-subscribes the
		// view.
		EventBus.getDefault().register(this);
	}

	// Helpers

	DrawableLoader buildIcon(int xml) {
		// Every icon gets the same R.color.ez tint and an 18 dp size converted to pixels.
		int color = getResources().getColor(R.color.ez);
		return DrawableLoader.load(getContext(), xml).tint(color).size((float) dpToPx(getContext(), 18));
	}

	/**
	 * Field initializers run after super(...) returns but before the constructor body, so the
	 * values set by restoreState in setupViews are not overwritten.
	 */
	private boolean pendingAnimation = false;
	private int similarPhotoCount = 0;

	/**
	 * The animation is armed only when quiet notifications were clicked, duplicate photos were
	 * not, and the stored frequency is nonzero. For example, true, false and 5 arm a count from 0
	 * to 5. It never clears pendingAnimation.
	 */
	public void restoreState() {
		int similarPhotoFrequency = ApplicationEx.getPrefs(getContext()).getInt("similar_picture_frequency", 0);
		if (ApplicationEx.getPrefs(getContext()).getBoolean("is_click_quiet_notification", false)
				&& !ApplicationEx.getPrefs(getContext()).getBoolean("is_click_duplicate_photos", false) && similarPhotoFrequency != 0) {
			pendingAnimation = true;
			similarPhotoCount = similarPhotoFrequency;
		}
		// The flag is written after the check above, so on these devices it affects the gate only
		// from the next restoreState call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ApplicationEx.getPrefs(getContext()).edit().putBoolean("is_click_quiet_notification", true).apply();
		}
	}

	// Actions
	void launchIntent(Intent intent) {
		// Exceptions from startActivity propagate to the caller. Callers that set
		// FLAG_ACTIVITY_NEW_TASK can start an activity even when the context is not an Activity.
		getContext().startActivity(intent);
	}

	public void openAppLock() {
		try {
			Intent appIntent = new Intent(getContext(), AppLockActivity.class);
			launchIntent(appIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressLint("InlinedApi")
	public void openSystemCache() {
		try {
			Intent intent = new Intent(getContext(), CleanSysCacheActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void openCpuCooler() {
		// Same threshold rule as getTempColor, but the default comes from
		// ApplicationEx.defaultTempThreshold. Both branches pass coolType 1 and differ only in
		// isOverHeat, 1 or 0.
		if (ApplicationEx.cpuTemperature >= Integer.valueOf(ApplicationEx.getPrefs(getContext()).getString("temp_value", String.valueOf(ApplicationEx.defaultTempThreshold)))) {
			Intent intent = new Intent(getContext(), CPUBoostActivity.class);
			intent.putExtra("isOverHeat", 1);
			intent.putExtra("coolType", 1);
			launchIntent(intent);
		} else {
			Intent intent = new Intent(getContext(), CPUBoostActivity.class);
			intent.putExtra("isOverHeat", 0);
			intent.putExtra("coolType", 1);
			launchIntent(intent);
		}
	}

	public void openGalleryManager() {
		// This branch runs only on the first visit after quiet notifications were clicked. It sets
		// the duplicate flag, stores the current time in milliseconds under
		// "is_click_photos_size", and hides the R.id.a21 label; later visits just launch.
		if (!ApplicationEx.getPrefs(getContext()).getBoolean("is_click_duplicate_photos", false)
				&& ApplicationEx.getPrefs(getContext()).getBoolean("is_click_quiet_notification", false)) {
			ApplicationEx.getPrefs(getContext()).edit().putBoolean("is_click_duplicate_photos", true).apply();
			ApplicationEx.getPrefs(getContext()).edit().putLong("is_click_photos_size", System.currentTimeMillis()).apply();
			viewQuery.id(R.id.a21).visibility(View.GONE);
		}
		Intent intent = new Intent(getContext(), PicSimilarActivity.class);
		launchIntent(intent);

	}

	public void openGameBoost() {
		try {
			Intent intent = new Intent(getContext(), GameBoostActivity.class);
			intent.putExtra("gameboost_manage_mode", true);
			launchIntent(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void openQuietNotification() {
		try {
			// The flag is written before launching, so even a failed launch counts as a click.
			// Setting it satisfies the first condition of the photo gate in restoreState and
			// openGalleryManager.
			ApplicationEx.getPrefs(getContext()).edit().putBoolean("is_click_quiet_notification", true).apply();
			viewQuery.id(R.id.a1n).visibility(View.GONE);

			// If notification access is already granted, the settings screen opens; otherwise the
			// intro screen opens.
			if (NotificationListFragment.isNotificationAccessEnabled(getContext().getApplicationContext())) {
				Intent intent = new Intent(getContext(), QuietNotificationSettingsActivity.class);
				launchIntent(intent);
			} else {
				Intent intent = new Intent(getContext(), QuietNotificationsIntroActivity.class);
				launchIntent(intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressLint("InlinedApi")
	public void openNetworkProtect() {
		try {
			Intent intent = new Intent(getContext(), NetSpeedActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void openPowerBoost() {
		if (PowerBoostActivity.isSupported()) {
			PowerBoostActivity.startIfSupported(getContext(), boostPackages);
		}
	}

	public void openRecycle() {
		try {
			Intent recycleIntent = new Intent(getContext(), FileRecycleActivity.class);
			// The extra "from_to_recycle" is sent with the value 1.
			recycleIntent.putExtra("from_to_recycle", 1);
			launchIntent(recycleIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void openSettings() {
		launchIntent(new Intent(getContext(), MainSettingActivity.class));
	}

	public void openDownloadManager() {
		try {
			launchIntent(new Intent(getContext(), DownloadManagerActivity.class));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void openAboutUs() {
		launchIntent(new Intent(getContext(), AboutUsActivity.class));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The view unsubscribes before the superclass detaches, so no event handler runs on a
		// detached view.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	// Events
	public void onEventMainThread(CounterState event) {
		// A cpuTemperature above 0 counts as a usable reading; 0 or below falls back to
		// batteryTemperature.
		if (ApplicationEx.cpuTemperature > 0) {
			getTempColor(ApplicationEx.cpuTemperature);
		} else {
			getTempColor(ApplicationEx.batteryTemperature);
		}
	}

	public void onEventMainThread(NavigationOpenedEvent event) {
		// The animation plays at most once across launches, because "is_setting_anim" is written
		// after it starts and pendingAnimation is set only at construction.
		if (pendingAnimation && !ApplicationEx.getPrefs(getContext()).getBoolean("is_setting_anim", false)) {
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			// The value counts from 0 to similarPhotoCount over 2000 ms. "%.0f" rounds, so 2.6
			// shows as "3", and Locale.US keeps the digits ASCII.
			final ValueAnimator animatorDW = ValueAnimator.ofFloat(0, similarPhotoCount);
			animatorDW.setDuration(2000);
			animatorDW.setInterpolator(new AccelerateDecelerateInterpolator());
			animatorDW.start();
			animatorDW.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					viewQuery.id(R.id.a21).text(String.format(Locale.US, "%.0f", (Float) animation.getAnimatedValue()));
				}
			});
			ApplicationEx.getPrefs(getContext()).edit().putBoolean("is_setting_anim", true).apply();
		}
	}

}
