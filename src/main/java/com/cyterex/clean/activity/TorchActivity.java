/*
 * Turns a light on and off from one button. It uses a camera flash controller chosen by OS version
 * and maker, or full screen brightness when the device reports no usable flash. The on/off state
 * lives in the shared preference is_torch_on; toggleTorch flips it, broadcasts it, and then
 * changes the light, with flash changes serialized on one background thread. The lifecycle methods
 * keep that preference in step: onResume switches the light when is_torch_by_toolbar asks for it,
 * onPause can turn a screen light off, and onDestroy releases the controller and broadcasts off. A
 * native ad, Facebook first and AdMob second, is loaded once into a container.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.cyterex.clean.AdConfig;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.NativeAdLoader;
import com.cyterex.clean.R;
import com.cyterex.clean.model.event.TorchExitEvent;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.DisplayUtils;
import com.cyterex.util.Camera2FlashController;
import com.cyterex.util.FlashController;
import com.cyterex.util.IconLoader;
import com.cyterex.util.LegacyFlashController;

import com.androidquery.AQuery;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TorchActivity extends BaseActivity {
	private NativeAdLoader adLoader = null;
	private ApplicationEx app;

	private long autoBrightness = 0;
	private int savedBrightness;
	/**
	 * While the light is on, two back presses within this many milliseconds are needed to leave.
	 */
	private final long doublePressWindow = 2000;

	private TextView torchButton;
	private FlashController torchController;
	private IconLoader lightController;
	private ActivityHandler handler;
	private AQuery titleBar;

	private LinearLayout adContainer;

	private long lastBackPressTime = 0;
	private long startTime;

	/**
	 * The activity is held weakly so queued messages do not keep a destroyed activity alive.
	 * Message 1 sets full brightness, and message 2 sets -1, which hands the window back to the
	 * system brightness.
	 */
	private static class ActivityHandler extends Handler {
		private WeakReference<TorchActivity> activityRef;

		private ActivityHandler(TorchActivity activity) {
			activityRef = new WeakReference<TorchActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			TorchActivity activity = activityRef.get();
			// Messages for an activity that is already collected or finishing are dropped.
			if (activity != null && !activity.isFinishing()) {
				try {
					switch (msg.what) {

					case 1:
						activity.setScreenBrightness(1.0f);
						break;
					case 2:
						activity.setScreenBrightness(-1.0f);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void toggleTorch() {
		final boolean on = ApplicationEx.getPrefs(this).getBoolean("is_torch_on", false);

		if (on) {
			ApplicationEx.getPrefs(this).edit().putBoolean("is_torch_on", false).apply();
			torchButton.setBackgroundResource(R.drawable.lj);
		} else {
			ApplicationEx.getPrefs(this).edit().putBoolean("is_torch_on", true).apply();
			torchButton.setBackgroundResource(R.drawable.lk);
		}

		// The torch_status extra carries the value read at the top of this method, before the
		// flip.
		Intent statusIntent = new Intent("com.cyterex.clean.torchpage.change");
		statusIntent.putExtra("torch_status", on);
		sendBroadcast(statusIntent);

		// With a flash, the change runs on torchExecutor, so camera calls stay off the main thread
		// and run one at a time in click order.
		if (hasFlash) {
			torchExecutor.execute(new TorchToggleTask(this, on));
		} else {
			// Without a camera flash the screen itself is used as the light
			if (on) {
				setScreenBrightness(-1);
				ApplicationEx.getPrefs(this).edit().putBoolean("torch_off_onpause", false).apply();
			} else {
				setScreenBrightness(1.0f);
			}
		}
	}

	private static Camera camera = null;
	private final ExecutorService torchExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Treated as true until onCreate replaces it with the answer from hasFlashlight.
	 */
	private boolean hasFlash = true;

	/**
	 * The field "on" is the old state, so true turns the flash off and false turns it on.
	 */
	private static final class TorchToggleTask implements Runnable {
		final boolean on;
		final TorchActivity activity;

		TorchToggleTask(TorchActivity activity, boolean on) {
			this.activity = activity;
			this.on = on;
		}

		@Override
		public final void run() {
			if (on)
				activity.torchController.turnOff();
			else
				activity.torchController.setTorch(true);
		}
	}

	private void onBrightnessChanged(int brightness) {
	}

	private void initAds() {
		try {

			// The ad is set up at most once per activity instance; any exception during setup is
			// logged and leaves no ad.
			if (adLoader == null) {
				adContainer = (LinearLayout) findViewById(R.id.gq);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (inflater == null)
					return;
				final RelativeLayout adView = (RelativeLayout) inflater.inflate(R.layout.dc, null);

				adLoader = new NativeAdLoader(this,new NativeAdLoader.NativeAdCallback() {
					@Override
					public void onAllFailed() {
						if (!isFinishing()) {
							adContainer.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoaded(NativeAd nativeAd,
							NativeExpressAdView admAdView) {
						try{
							if (!isFinishing()) {
								// A Facebook ad takes precedence when both arrive, each source
								// logs its own impression event, and when both are null nothing is
								// shown.
								if (nativeAd != null) {
									bindFacebookAd(TorchActivity.this, nativeAd, adView);
									adContainer.removeAllViews();
									adContainer.addView(adView);
									adContainer.setVisibility(View.VISIBLE);
									Analytics.getInstance().logNormalEvent("TorchAd_FBImpression");

								} else if (admAdView != null) {
									adContainer.removeAllViews();
									adContainer.addView(admAdView);
									adContainer.setVisibility(View.VISIBLE);
									Analytics.getInstance().logNormalEvent("TorchAd_AMImpression");
								}
							}
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				});

				// The ad width is the screen width converted to dp with a floor of 280, so a
				// result of 240 becomes 280 while 411 stays 411; the height is fixed at 80.
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				int width = DensityUtil.pxToDp(this, metrics.widthPixels);
				if (width < 280) width = 280;
				adLoader.load(AdConfig.getFacebookTrNativeId(), AdConfig.getAdMobTrNativeId(),
						width, 80, "TorchAd");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setScreenBrightness(float brightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Only exactly 1.0 shows the lit button and background; any other value, including -1,
		// shows the off look. The value then goes to the window's screenBrightness, where -1 means
		// no override.
		if (brightness == 1.0) {
			torchButton.setBackgroundResource(R.drawable.lk);
			findViewById(R.id.pw).setBackgroundColor(
					getResources().getColor(R.color.ez));
		} else {
			torchButton.setBackgroundResource(R.drawable.lj);
			findViewById(R.id.pw).setBackgroundColor(
					getResources().getColor(R.color.ev));
		}
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

	public void bindFacebookAd(Context context, NativeAd ad, View adView) {
		ImageView adIcon = (ImageView) adView.findViewById(R.id.w9);
		TextView adTitle = (TextView) adView.findViewById(R.id.wb);
		TextView adBody = (TextView) adView.findViewById(R.id.wc);
		TextView adDownLoad = (TextView) adView.findViewById(R.id.w_);
		FrameLayout mot_im = (FrameLayout) adView.findViewById(R.id.w8);

		adDownLoad.setText(ad.getAdCallToAction());
		adDownLoad.setVisibility(View.VISIBLE);
		adTitle.setText(ad.getAdTitle());
		adBody.setText(ad.getAdBody());
		NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);

		NativeAd ba = ad;
		// Registering the whole card makes all of it clickable for the ad. The AdChoices icon is
		// added as a 20 dp square at the bottom-left of the frame.
		ba.registerViewForInteraction(adView);
		AdChoicesView adChoicesView = new AdChoicesView(context, ba, true);
		int paddBottom = DisplayUtils.dpToPx(20, getResources());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				paddBottom, paddBottom);
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		mot_im.addView(adChoicesView, params);
	}

	public boolean hasFlashlight(Context context) {
		context.getPackageManager().getSystemAvailableFeatures();
		boolean isFlashAvailable = false;
		try {

			// The three listed models always report no flash; any other device needs both the
			// camera and camera-flash features, and an exception also yields false.
			isFlashAvailable = (Build.MODEL.equals("Nexus 7")
					|| Build.MODEL.equals("K-Touch T85+")
					|| Build.MODEL.equals("MI PAD")) ? false : (context
					.getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_CAMERA) && context
					.getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_CAMERA_FLASH));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isFlashAvailable;
	}

	@Override
	public void onBackPressed() {
		final boolean on = ApplicationEx.getPrefs(this).getBoolean("is_torch_on", false);
		// While the light is on, the first press stores its time and shows a toast, and a second
		// press within 2000 ms exits. For example, presses at 10000 and 11500 ms exit, while
		// presses at 10000 and 12500 only toast again. Because lastBackPressTime starts at 0, the
		// first press always toasts.
		if (on) {
			long pressTime = new Date().getTime();
			if ((pressTime - lastBackPressTime) < doublePressWindow) {
				EventBus.getDefault().post(new TorchExitEvent());
				this.torchController.turnOff();
				finish();
			} else {
				lastBackPressTime = pressTime;
				if (!isFinishing()) {
					Toast.makeText(this,
							getResources().getString(R.string.pc),
							Toast.LENGTH_SHORT).show();
				}

			}
		} else {
			// With the light off, back exits at once after posting TorchExitEvent and turning the
			// flash off.
			EventBus.getDefault().post(new TorchExitEvent());
			this.torchController.turnOff();
			finish();

		}
	}

	private Object lock = new Object();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bf);

		startTime = 0;

		app = (ApplicationEx) getApplication();

		lightController = new IconLoader(this);
		handler = new ActivityHandler(this);

		titleBar = new AQuery(this);

		String manufacturer = "";

		try {
			// If the maker cannot be read it stays empty, which counts as not Samsung below.
			manufacturer = Build.MANUFACTURER.toLowerCase();
		} catch (Exception e) {

		}

		// Camera2FlashController is used on API 21–22 except on Samsung, and on API 23 and above;
		// otherwise LegacyFlashController is used. For example, a Samsung device on API 22 gets
		// the legacy controller.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& !"samsung".equals(manufacturer) && Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
				|| Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			useNativeControl = true;
		}

		if (useNativeControl) {
			this.torchController = new Camera2FlashController(this);
		} else {
			this.torchController = new LegacyFlashController();
		}

		torchButton = (TextView) findViewById(R.id.px);

		torchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				toggleTorch();
			}
		});

		// This is set before any click can reach toggleTorch, so the screen-light fallback is
		// chosen correctly.
		hasFlash = hasFlashlight(getBaseContext());

		initAds();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adLoader != null) {
			adLoader.destroy();
		}
		// ExecutorService.shutdown still runs toggle tasks that are already queued, but it accepts
		// no new ones.
		torchExecutor.shutdown();

		// If the light is still on at destroy, the controller is released, the preference is
		// reset, and an off broadcast is sent.
		final boolean on = ApplicationEx.getPrefs(this).getBoolean("is_torch_on", false);

		if (on) {
			if (torchController != null)
				torchController.release();
			ApplicationEx.getPrefs(this).edit().putBoolean("is_torch_on", false).apply();
			Intent statusIntent = new Intent(
					"com.cyterex.clean.torchpage.change");
			statusIntent.putExtra("torch_status", false);
			sendBroadcast(statusIntent);
		}
	}

	private static long lastToggleTime = 0;
	private static long autoOffDelay = 15 * 1000;

	@Override
	protected void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The screen light is switched off only when there is no flash, the light is on, and it
		// was not started from the toolbar. torch_off_onpause is written as true after toggleTorch
		// because toggleTorch writes false on this path.
		if (!ApplicationEx.getPrefs(this).getBoolean("is_torch_by_toolbar", false)
				&& ApplicationEx.getPrefs(this).getBoolean("is_torch_on", false)) {
			if (!hasFlash) {
				toggleTorch();
				ApplicationEx.getPrefs(this).edit().putBoolean("torch_off_onpause", true).apply();
			}
		}

		if (torchController != null)
			torchController.refresh();

	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			Analytics.getInstance().logCountEvent(getClass().getSimpleName());
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			savedBrightness = 0;
			onBrightnessChanged(savedBrightness);

			// The toolbar request switches the light once, and then the flag is cleared so later
			// resumes do not toggle again.
			final boolean on = ApplicationEx.getPrefs(this).getBoolean("is_torch_by_toolbar", false);
			if (on) {
				toggleTorch();
				ApplicationEx.getPrefs(this).edit().putBoolean("is_torch_by_toolbar", false).apply();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This field is initialized before onCreate runs even though it is declared last, and it stays
	 * false unless onCreate sets it.
	 */
	private boolean useNativeControl = false;
}
