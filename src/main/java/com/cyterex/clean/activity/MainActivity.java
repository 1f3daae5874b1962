/*
 * Runs the home screen of a device cleaning and monitoring app: three hero gauges for free
 * storage, used RAM and temperature, plus cooling cards, a network speed readout, a navigation
 * drawer and a native ad slot. onCreate wires the views and click handlers, registers with
 * EventBus and starts a background monitor thread; onResume then reads storage, RAM and
 * temperature and either animates the gauges once or sets them directly. The monitor thread pushes
 * temperature readings about once a second and posts a CounterState event, whose main-thread
 * handler refreshes the temperature gauge, the cooling cards and the network speed. The volatile
 * flags isMonitorReady, isResumed and isDestroyed are the only link between that thread and the
 * activity lifecycle.
 */
package com.cyterex.clean.activity;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.cyterex.clean.AdConfig;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.NativeAdLoader;
import com.cyterex.clean.R;
import com.cyterex.clean.broadcast.ServiceMonitor;
import com.cyterex.clean.locker.list.DeviceUtils;
import com.cyterex.clean.model.event.CounterState;
import com.cyterex.clean.model.event.DelayedStartupEvent;
import com.cyterex.clean.model.event.LockStatusEvent;
import com.cyterex.clean.model.event.MemoryChangedEvent;
import com.cyterex.clean.model.event.NavigationOpenedEvent;
import com.cyterex.clean.model.event.NewDayEvent;
import com.cyterex.clean.model.event.RestartAppEvent;
import com.cyterex.clean.model.event.RootRequestEvent;
import com.cyterex.clean.model.event.RootRequestedEvent;
import com.cyterex.clean.model.event.SizePair;
import com.cyterex.clean.model.event.StartupCheckEvent;
import com.cyterex.clean.model.event.StartupEvent;
import com.cyterex.clean.model.event.StartupSyncEvent;
import com.cyterex.clean.service.MainService;
import com.cyterex.clean.view.BatteryProgressBar;
import com.cyterex.clean.view.CircleProgressBar;
import com.cyterex.clean.view.NavigationView;
import com.cyterex.clean.view.SlideShineButton;
import com.cyterex.clean.view.WaveLoadingView;
import com.cyterex.rating.RatingManager;
import com.cyterex.rating.RatingPrefs;
import com.cyterex.update.UpdateDialog;
import com.cyterex.update.UpdateDialogActivity;
import com.cyterex.update.UpdateManager;
import com.cyterex.util.DensityUtil;
import com.cyterex.util.DeviceTemperature;
import com.cyterex.util.DisplayUtils;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.IconLoader;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.ProcessUtils;
import com.cyterex.util.ShellUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Subscribes to EventBus for the whole time between onCreate and onDestroy; methods named
 * onEventMainThread run on the UI thread and onEventAsync on a background thread, as greenrobot
 * EventBus dispatches by method name.
 */
public class MainActivity extends BaseFragmentActivity {
   /**
    * Used for storage paths, storage refresh and totals, size formatting and root checks and
    * requests.
    */
   private IconLoader memoryStats;
   private AQuery viewHelper;
   private DrawerLayout drawerLayout;
   private NavigationView navigationView;
   /**
    * Becomes true once the rating manager reports it showed its prompt, so later resumes of this
    * instance stop asking it.
    */
   private boolean isBannerShown = false;
   /**
    * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
    * exits the app.
    */
   private long lastBackPressTime = 0;

   private ProgressBar ramProgressBar;
   private CircleProgressBar storageCircle;
   private ProgressBar temperatureProgressBar;
   private TextView storagePercentText;
   private TextView ramPercentText;
   private TextView temperatureText;
   private TextView coolStatusLabel;
   private TextView temperatureUnitText;
   private TextView storageDetailText;
   private TextView ramDetailText;
   private WaveLoadingView waveView;

   private int storagePercent = 0;
   /**
    * Starts at 2 rather than 0; onResume and the MemoryChangedEvent handler replace it with the
    * real used-RAM percentage.
    */
   private int ramPercent = 2;
   private int temperature = 0;
   /**
    * Read from the "animator" intent extra, default true, and cleared by the first onResume so the
    * gauges animate only once per activity instance.
    */
   private boolean shouldAnimate;

   private LinearLayout adView;
   private LinearLayout adContainer;
   /**
    * Replaced on every loadNativeAd call; the previous loader is destroyed first, and onDestroy
    * destroys the last one.
    */
   private NativeAdLoader nativeAdLoader = null;

   /**
    * Last cumulative receive and send byte counters; zero means no sample has been taken yet.
    */
   private long prevRxBytes;
   private long prevTxBytes;

   /**
    * These flags are read by the monitor thread and written on the UI thread, so they are volatile
    * to make each write visible to the loop on its next pass.
    */
   private volatile boolean isMonitorReady;
   private volatile boolean isDestroyed = false;
   private volatile boolean isResumed;
   private Runnable monitorTask;
   /**
    * Only set while a Facebook native ad is bound; it stays null for an AdMob ad, so
    * applyThemeColor then does nothing.
    */
   private SlideShineButton adButton;

   /**
    * A temperature of 0 is treated as no reading: the number shows "N/A" and the unit is hidden.
    * Otherwise the value is shown in Celsius with "℃", or converted to Fahrenheit with a plain
    * degree sign.
    */
   private void showTemperature(int temp, boolean isCelsios) {
      if (temp == 0) {
         temperatureText.setText("N/A");
         temperatureUnitText.setVisibility(View.INVISIBLE);
      } else {
         if (isCelsios) {
            temperatureText.setText(String.valueOf(temp));
            temperatureUnitText.setText("℃");
         } else {
            temperatureText.setText(String.valueOf(DeviceTemperature.celsiusToFahrenheit(temp)));
            temperatureUnitText.setText("°");
         }
         temperatureUnitText.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Fills the inflated ad layout with a Facebook native ad: call-to-action button, title, body,
    * icon, cover image and the AdChoices badge. The button is tinted to the current theme, and the
    * whole container is registered so taps anywhere on it count as ad clicks.
    */
   private void bindFacebookAd(Context context, NativeAd ad, View adContainer) {
      // Detaches the ad from any view it was registered with earlier before it is bound to this
      // container.
      ad.unregisterView();

      ImageView icon = (ImageView) adContainer.findViewById(R.id.wd);
      TextView title = (TextView) adContainer.findViewById(R.id.w2);
      TextView desc = (TextView) adContainer.findViewById(R.id.w7);
      MediaView image = (MediaView) adContainer.findViewById(R.id.w1);

      adButton = (SlideShineButton) adContainer.findViewById(R.id.w5);
      adButton.setText(ad.getAdCallToAction());
      adButton.setVisibility(View.VISIBLE);
      applyThemeColor();

      title.setText(ad.getAdTitle());
      desc.setText(ad.getAdBody());
      NativeAd.downloadAndDisplayImage(ad.getAdIcon(), icon);
      NativeAd.Image adImage = ad.getAdCoverImage();
      int adWidth = adImage.getWidth();
      int adHeight = adImage.getHeight();
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);

      // Scale the media view to the screen width, capped at a third of the screen height
      int imageWidth = metrics.widthPixels;
      // The media view fills the screen width and keeps the cover image's aspect ratio, capped at
      // a third of the screen height. Example: a 1200x628 cover on a 1080x1920 screen gives 1080 /
      // 1200 * 628 = 565.2, truncated to 565, under the cap of 640. If the reported width is 0 and
      // the height is not, the double division gives Infinity, the cast gives Integer.MAX_VALUE,
      // and the cap wins.
      int imageHeight = Math.min((int) ((double) imageWidth / adWidth * adHeight),
            metrics.heightPixels / 3);

      FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(imageWidth, imageHeight);
      image.setLayoutParams(imageLp);
      image.setNativeAd(ad);

      // Registered after the media view has its size and ad, so the finished layout is what
      // receives the click handling.
      ad.registerViewForInteraction(adContainer);

      // A 24dp AdChoices badge is pinned to the top-right corner of the w6 frame inside the ad
      // layout.
      AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
      FrameLayout.LayoutParams adChoicesLp = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(24.0F, context.getResources()), DisplayUtils.dpToPx(24.0F, context.getResources()));
      adChoicesLp.gravity = Gravity.TOP | Gravity.RIGHT;
      FrameLayout adChoiceContainer = (FrameLayout) adContainer.findViewById(R.id.w6);
      adChoiceContainer.addView(adChoicesView, adChoicesLp);
   }

   /**
    * Deletes the "files/al" folder under this package's Android/data directory on every storage
    * root that memoryStats reports. For a root "/storage/emulated/0" the path is
    * "/storage/emulated/0/Android/data/<package>/files/al". Only existing folders are removed,
    * through an asynchronous shell "rm -r". Spaces are escaped with a backslash so the shell sees
    * a single argument, for example "My Card" becomes "My\ Card". Any exception is printed and
    * ignored. It is static and takes the instance, and is called from the exit path in
    * onBackPressed.
    */
   static void clearExternalCache(MainActivity instance) {
      try {
         if (instance.memoryStats != null) {
            for (Object sotrage : instance.memoryStats.getStoragePaths()) {
               String path = (String) sotrage + File.separator + "Android/data"
                     + File.separator + instance.getPackageName() + "/files/al";

               File externalCacheDir = new File(path);
               if (externalCacheDir.exists()) {
                  ShellUtils.runShellAsync("rm -r " + path.replace(" ", "\\ "));
               }
            }
         }
      } catch (Exception e2) {
         e2.printStackTrace();
      }
   }

   /**
    * Builds the text for the cooling cards: the Celsius value with "°C", or the DeviceTemperature
    * Fahrenheit conversion with "°F", chosen by the app-wide unit setting.
    */
   private String formatTemperature(int temp) {
      if (ApplicationEx.getInstance().isCelsius()) {
         return temp + "\u00B0C";
      } else {
         return DeviceTemperature.celsiusToFahrenheit(temp) + "\u00B0F";
      }
   }

   /**
    * Builds the background loop but does not start it; onCreate runs it on a new thread. The loop
    * ends only when isDestroyed becomes true, so it outlives onPause and just idles until the next
    * resume.
    */
   private void initMonitorTask() {
      monitorTask = new Runnable() {
         @Override
         public void run() {
            while (true) {
               // Checked at the top of each pass, so the thread exits within about one second of
               // onDestroy.
               if (isDestroyed) {
                  return;
               }

               // Before onCreate sets isMonitorReady, and while paused, the loop polls once a
               // second and reads no sensors.
               if (!isMonitorReady || !isResumed)  {
                  SystemClock.sleep(1000);
                  continue;
               }

               long start = System.currentTimeMillis();

               // Pushes the device temperature into slot 0 and, on the next step, the battery
               // temperature into slot 1; startCoolDown uses the same 0 and 1 to mean CPU and
               // battery.
               if (MainService.statsManager != null && !isFinishing()) {
                  MainService.statsManager.updateTemperature(DeviceTemperature.getTemperature(getApplicationContext()), 0);
               }

               // A battery reading of 0 counts as missing and is not pushed.
               int batteryTemperature = DeviceTemperature.getBatteryTemperature();
               if (batteryTemperature != 0 && MainService.statsManager != null) {
                  MainService.statsManager.updateTemperature(batteryTemperature, 1);
               }

               // Posts the CounterState from the UI thread with the ApplicationEx CPU and battery
               // temperatures; the main-thread handler below does the on-screen refresh.
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     try {
                        if (!isFinishing()) {
                           CounterState cs = new CounterState(ApplicationEx.batteryTemperature);
                           cs.setSecond(ApplicationEx.cpuTemperature);
                           EventBus.getDefault().post(cs);
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               });
               // Sleeps for whatever is left of a one-second period. Example: a pass that took 300
               // ms sleeps 700 ms; a pass that took 950 ms leaves 50 ms, which is not over 100, so
               // the next pass starts at once.
               long delta = 1000 - (System.currentTimeMillis() - start);
               if (delta > 100) {
                  SystemClock.sleep(delta);
               }
            }
         }
      };
   }

   /**
    * Sizes the mp layout to the screen height minus 230dp. Example: a 1920 px screen at density 3
    * gives 1920 - 690 = 1230 px. If the result is 0 or less, the layout keeps its XML size.
    */
   private void adjustContentHeight() {
      DisplayMetrics dm2 = getResources().getDisplayMetrics();
      int targetHeight = dm2.heightPixels - DensityUtil.dpToPx(this, 230.0F);
      if (targetHeight > 0) {
         RelativeLayout content = (RelativeLayout) findViewById(R.id.mp);
         ViewGroup.LayoutParams lp = content.getLayoutParams();
         lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
         lp.height = targetHeight;
         content.setLayoutParams(lp);
      }
   }

   /**
    * Loads a native ad into adContainer, trying the networks in the order AdConfig gives. It is
    * called from every onResume, so each resume inflates a new ad layout and starts a fresh load.
    * Exceptions are printed and the slot is left as it was.
    */
   private void loadNativeAd() {
      try {
         LayoutInflater inflater = (LayoutInflater) getSystemService
               (Context.LAYOUT_INFLATER_SERVICE);
         if (inflater != null) {
            // Inflated with no parent; onLoaded attaches it to adContainer only when a Facebook ad
            // arrives.
            adView = (LinearLayout) inflater.inflate(R.layout.d_, null);
            // Destroys the previous loader so its callback can no longer fill the slot.
            if (nativeAdLoader != null) {
               nativeAdLoader.destroy();
            }
            nativeAdLoader = new NativeAdLoader(this, AdConfig.getMainNativeNetworkOrder(),
                  new NativeAdLoader.NativeAdCallback() {
                     @Override
                     public void onLoaded(NativeAd fbAd, NativeExpressAdView amAd) {
                        try {
                           if (!isFinishing()) {
                              // A Facebook ad takes precedence when the callback gets both kinds;
                              // each branch clears the container before adding, so only one ad is
                              // ever shown.
                              if (fbAd != null) {
                                 adButton = null;
                                 bindFacebookAd(MainActivity.this, fbAd, adView);
                                 adContainer.removeAllViews();
                                 adContainer.addView(adView);
                                 adContainer.setVisibility(View.VISIBLE);
                                 Analytics.getInstance().logNormalEvent("MainActivityAd_FBImpression");
                              } else if (amAd != null) {
                                 // The AdMob view is added as delivered, so the old button
                                 // reference is cleared and theme tinting has nothing to act on.
                                 adButton = null;
                                 adContainer.removeAllViews();
                                 adContainer.addView(amAd);
                                 adContainer.setVisibility(View.VISIBLE);
                                 Analytics.getInstance().logNormalEvent("MainActivityAd_AMImpression");
                              }
                           }
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }

                     // When every network fails the slot is hidden rather than left empty.
                     @Override
                     public void onAllFailed() {
                        if (!isFinishing()) {
                           adContainer.setVisibility(View.GONE);
                        }
                     }
                  });

            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Requested ad width in dp is the screen width in dp minus 16, never below 280.
            // Example: a 360dp screen asks for 344; a 290dp screen would give 274 and is raised to
            // 280.
            int adWidth = DensityUtil.pxToDp(this, metrics.widthPixels) - 16;
            adWidth = adWidth < 280 ? 280 : adWidth;

            // The 320 is passed as the requested ad height next to the computed width;
            // "MainActivityAd" is the tag the loader receives.
            nativeAdLoader.load(AdConfig.getFacebookMaNativeId(), AdConfig.getAdMobMaNativeId(), adWidth, 320,
                  "MainActivityAd");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Tints the current ad button by the "theme" preference, stored as a string and parsed to an
    * int. Values 0 to 3 each pick their own color; any other number falls through to cp.
    */
   private void applyThemeColor() {
      if (adButton != null) {
         SharedPreferences sp = ApplicationEx.getPrefs(MainActivity.this);
         int theme = Integer.parseInt(sp.getString("theme", "0"));
         if (theme == 0) {
            adButton.setBackgroundColor(getResources().getColor(R.color.cl));
         } else if (theme == 1) {
            adButton.setBackgroundColor(getResources().getColor(R.color.cm));
         } else if (theme == 2) {
            adButton.setBackgroundColor(getResources().getColor(R.color.cn));
         } else if (theme == 3) {
            adButton.setBackgroundColor(getResources().getColor(R.color.co));
         } else {
            adButton.setBackgroundColor(getResources().getColor(R.color.cp));
         }
      }
   }

   /**
    * Refreshes the CPU and battery cooling cards from the ApplicationEx temperatures, where 0 or
    * less means no reading. The CPU card is shown only with a CPU reading; the battery card gets
    * its text and bar only with a battery reading. h9 is hidden only when both readings are
    * missing.
    */
   private void updateCoolingCards() {
      // Tapping the CPU card opens cool-down in mode 0, the CPU case.
      if (ApplicationEx.cpuTemperature > 0) {
         AQuery viewFinder = viewHelper.id(R.id.h_);
         viewFinder.visibility(View.VISIBLE);
         viewFinder.clicked(new OnClickListener() {
            public void onClick(View v) {
               startCoolDown(0);
               Analytics.getInstance()
                  .logButtonClick("MainActivity-CPUCool");
            }
         });
         viewHelper.id(R.id.hb)
            .text(getResources().getString(R.string.wp) + ": " + formatTemperature(ApplicationEx.cpuTemperature));
         try {
            int color = 0xFF00A551;
            BatteryProgressBar progress = (BatteryProgressBar) findViewById(R.id.ha);
            progress.setProgressColor(color);
            progress.setProgress(ApplicationEx.cpuTemperature);
         } catch (Exception e2) {
            e2.printStackTrace();
         }
      } else {
         viewHelper.id(R.id.h_)
            .visibility(View.GONE);
      }
      // Negative battery values are treated the same as a missing reading.
      int temperature = 0;
      if (ApplicationEx.batteryTemperature > 0) {
         temperature = ApplicationEx.batteryTemperature;
      }

      if (temperature == 0) {
         viewHelper.id(R.id.hf)
            .text("N/A");
         viewHelper.id(R.id.hd)
            .visibility(View.GONE);
         // R.id.h9 is hidden while the CPU reading is missing too, and shown once it arrives.
         if (ApplicationEx.cpuTemperature == 0) {
            viewHelper.id(R.id.h9)
               .visibility(View.GONE);
         } else {
            viewHelper.id(R.id.h9)
               .visibility(View.VISIBLE);
         }
      } else {
         viewHelper.id(R.id.hd)
            .visibility(View.VISIBLE);

         viewHelper.id(R.id.h9)
            .visibility(View.VISIBLE);

         viewHelper.id(R.id.hf)
            .text(getResources().getString(R.string.dg) + ": " + formatTemperature(temperature));
         try {
            int color2 = 0xFF00A551;
            BatteryProgressBar progress2 = (BatteryProgressBar) findViewById(R.id.he);
            progress2.setProgressColor(color2);
            progress2.setProgress(temperature);
         } catch (Exception e3) {
            e3.printStackTrace();
         }
      }

      // The battery card's click handler is attached whether or not the card is visible; it opens
      // cool-down in mode 1.
      viewHelper.id(R.id.hd)
         .clicked(new OnClickListener() {
            public void onClick(View v) {
               startCoolDown(1);
               Analytics.getInstance().logButtonClick("MainActivity-BatteryCool");
            }
         });
   }

   /**
    * Shows hd only when network speed protection is enabled and a network is available; if either
    * is false, or anything throws, the label shows ot or stays as it was.
    */
   private void updateLockStatus() {
      try {
         if (ProcessUtils.isNetworkSpeedProtectEnabled(getApplicationContext()) &&
               DeviceUtils.isNetworkAvailable(getApplicationContext()))
            ((TextView) findViewById(R.id.i5)).setText(R.string.hd);
         else
            ((TextView) findViewById(R.id.i5)).setText(R.string.ot);

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Works out the traffic since the previous call and labels it per second. That is only accurate
    * because the CounterState handler calls this about once a second, driven by the monitor loop.
    */
   private void updateNetworkSpeed() {
      try {
         Long rxBytes = MemoryUtil.getTotalRxBytes();
         Long txBytes = MemoryUtil.getTotalTxBytes();
         // The first call only seeds the previous counters, so it shows 0 for both directions
         // rather than the whole counter total.
         if (prevRxBytes == 0) {
            prevRxBytes = rxBytes;
         }
         if (prevTxBytes == 0) {
            prevTxBytes = txBytes;
         }
         // Example: the receive counter going from 10,000,000 to 10,250,000 between ticks shows
         // 250,000 bytes, formatted by FileSizeFormatter, followed by "/s".
         long downBytes = rxBytes - prevRxBytes;
         long upBytes = txBytes - prevTxBytes;
         prevRxBytes = rxBytes;
         prevTxBytes = txBytes;

         String down = " " + FileSizeFormatter.formatSizeFixed(Long.valueOf(downBytes));
         String up = " " + FileSizeFormatter.formatSizeFixed(Long.valueOf(upBytes));

         down = down + "/s ";
         up = up + "/s ";

         ((TextView)findViewById(R.id.i2)).setText(down);
         ((TextView)findViewById(R.id.i4)).setText(up);
      } catch (Exception e2) {
         e2.printStackTrace();
      }
   }

   // ========== Hero Card Animations ==========

   private void animateStorageGauge() {
      // Each gauge runs two animators from 0 to the same target: one with an overshoot
      // interpolator for the graphic and one with a linear interpolator for the number. The
      // overshoot makes the bar or circle pass the target briefly and settle, while the linear
      // text never shows a value above the final one.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            // The wave level maps the 0 to 100 storage percentage onto 20 to 100: 0 gives 20, 50
            // gives 60 and 100 gives 100. onResume uses the same mapping when it skips animation.
            ValueAnimator animator = ValueAnimator.ofInt(0, storagePercent);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator animation) {
                  int value = (Integer) animation.getAnimatedValue();
                  storageCircle.setProgress(value);
               }
            });
            animator.setDuration(1200);
            animator.setInterpolator(new OvershootInterpolator());
            animator.start();

            // Animate wave view
            waveView.animateProgress((int) (storagePercent * 80.0 / 100.0 + 20.0), 1200L);
         }
      });
      // Posted separately, so the text animator starts on the main looper just after the circle
      // animator, both lasting 1200 ms.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            ValueAnimator animator = ValueAnimator.ofInt(0, storagePercent);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator animation) {
                  int value = (Integer) animation.getAnimatedValue();
                  try {
                     storagePercentText.setText(String.valueOf(value));
                  } catch (Exception e2) {
                     storagePercentText.setText(String.valueOf(value));
                  }
               }
            });
            animator.setDuration(1200);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
         }
      });
   }

   /**
    * Same two-animator pattern as the storage gauge for RAM, with a 1500 ms overshoot on the bar
    * and a 1200 ms linear count on the text.
    */
   private void animateRamGauge() {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            ValueAnimator animator = ValueAnimator.ofInt(0, ramPercent);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator animation) {
                  int value = (Integer) animation.getAnimatedValue();
                  ramProgressBar.setProgress(value);
               }
            });
            animator.setDuration(1500);
            animator.setInterpolator(new OvershootInterpolator());
            animator.start();
         }
      });
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            ValueAnimator animator = ValueAnimator.ofInt(0, ramPercent);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator animation) {
                  int value = (Integer) animation.getAnimatedValue();
                  try {
                     ramPercentText.setText(String.valueOf(value));
                  } catch (Exception e2) {
                     ramPercentText.setText(String.valueOf(value));
                  }
               }
            });
            animator.setDuration(1200);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
         }
      });
   }

   /**
    * Same pattern for temperature. The target is the value onResume picked, which is the CPU
    * reading when there is one and the battery reading otherwise.
    */
   private void animateTemperatureGauge() {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            ValueAnimator animator = ValueAnimator.ofInt(0, temperature);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator animation) {
                  int value = (Integer) animation.getAnimatedValue();
                  temperatureProgressBar.setProgress(value);
               }
            });
            animator.setDuration(1500);
            animator.setInterpolator(new OvershootInterpolator());
            animator.start();
         }
      });
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            ValueAnimator animator = ValueAnimator.ofInt(0, temperature);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator animation) {
                  int value = (Integer) animation.getAnimatedValue();
                  // The first frames have value 0, which showTemperature renders as "N/A" until
                  // the count rises above 0.
                  showTemperature(value, ApplicationEx.getInstance().isCelsius());
               }
            });
            animator.setDuration(1200);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
         }
      });
   }

   /**
    * Opens CPUBoostActivity for the CPU (mode 0) or the battery (any other mode). coolType is 1
    * for CPU and 2 for battery, and isOverHeat is 1 when the reading is at or above the
    * "temp_value" preference. Example: with the preference at "45", a CPU reading of 50 sends
    * isOverHeat 1 and coolType 1; a battery reading of 40 sends isOverHeat 0 and coolType 2. The
    * preference is a string parsed with Integer.valueOf, with ApplicationEx.defaultTempThreshold
    * as the default.
    */
   void startCoolDown(int mode) {
      int temperature = 0;
      if (mode == 0) {
         temperature = ApplicationEx.cpuTemperature;
      } else {
         temperature = ApplicationEx.batteryTemperature;
      }

      int alertTemp = Integer.valueOf(ApplicationEx.getPrefs(this)
         .getString("temp_value", String.valueOf(ApplicationEx.defaultTempThreshold)));

      if (temperature >= alertTemp) {
         Intent i3 = new Intent(this, CPUBoostActivity.class);
         i3.putExtra("isOverHeat", 1);
         if (mode == 0) {
            i3.putExtra("coolType", 1);
         } else {
            i3.putExtra("coolType", 2);
         }
         startActivity(i3);
      } else {
         Intent i4 = new Intent(this, CPUBoostActivity.class);
         i4.putExtra("isOverHeat", 0);
         if (mode == 0) {
            i4.putExtra("coolType", 1);
         } else {
            i4.putExtra("coolType", 2);
         }
         startActivity(i4);
      }
   }

   public void onAboutDevice(View view) {
      startActivity(new Intent(this, DeviceInfoActivity.class));
   }

   public void onAppManager(View view) {
      startActivity(new Intent(this, ApkManagerActivity.class));
   }

   /**
    * A back press first closes the drawer if it is open. Otherwise the first press shows a toast,
    * and a second one within two seconds exits the app.
    */
   @Override
   public void onBackPressed() {
      if (drawerLayout.isDrawerOpen(navigationView)) {
         drawerLayout.closeDrawer(Gravity.LEFT);
      } else {
         // Example: a press at time t only records t and shows the toast; a press at t + 1500 ms
         // is under 2000 and exits, while one at t + 2500 ms just records the new time and shows
         // the toast again.
         long c = new Date()
            .getTime();
         // Before exiting, the cached scan result and last scan time are reset and the
         // "is_torch_on" preference is turned off, so the next launch starts with none of them.
         if (c - lastBackPressTime < 2000) {
            ApplicationEx application = (ApplicationEx) getApplication();
            application.setScanResult((List) null);
            application.setLastScanTime(0L);

            ApplicationEx.getPrefs(this).edit()
               .putBoolean("is_torch_on", false)
               .apply();

            // The exit work runs 500 ms later on this thread's handler, after finish() below has
            // already been requested.
            new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                  clearExternalCache(MainActivity.this);

                  // Schedule the service monitor a few seconds after the process exits
                  AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                  Intent i = new Intent(MainActivity.this, ServiceMonitor.class);
                  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                  // The alarm is set before System.exit so that, 3 seconds later, the
                  // ServiceMonitor broadcast still fires after the process is gone. RTC_WAKEUP
                  // lets it wake the device.
                  PendingIntent alarmIntent = PendingIntent.getBroadcast(MainActivity.this, 0, i, 0);
                  Calendar calendar = Calendar.getInstance();
                  calendar.setTimeInMillis(System.currentTimeMillis());
                  calendar.add(Calendar.SECOND, 3);
                  alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
                  // Kills the whole process, not just this activity.
                  System.exit(0);
               }
            }, 500);

            // Runs immediately; the delayed runnable above still fires on the main looper after
            // the activity finishes.
            finish();
         } else {
            // Records the time of this press as the start of the two-second exit window.
            lastBackPressTime = c;
            if (!isFinishing()) {
               Toast.makeText(this, getResources().getString(R.string.pc), Toast.LENGTH_SHORT)
                  .show();
            }
         }
      }
   }

   /**
    * Builds the screen and starts the app's background work. The order matters for the monitor:
    * the loop exists and its thread starts before isMonitorReady is set, and it keeps idling until
    * onResume sets isResumed.
    */
   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);

      // Registered before the startup events are posted; the matching unregister is in onDestroy.
      EventBus.getDefault().register(this);
      EventBus.getDefault().post(new StartupEvent());
      EventBus.getDefault().post(new StartupSyncEvent());
      EventBus.getDefault().post(new StartupCheckEvent());

      viewHelper = new AQuery(this);
      memoryStats = new IconLoader(this);

      // The "animator" extra lets the caller ask for the gauges to be set without animation on the
      // first resume.
      shouldAnimate = getIntent().getBooleanExtra("animator", true);

      setContentView(R.layout.az);
      findViewById(R.id.n9)
              .setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            onJunkFiles(v);
            Analytics.getInstance().logButtonClick("MainPage-JunkClean");
         }
      });

      findViewById(R.id.mr)
              .setOnClickListener(new OnClickListener() {
                 public void onClick(View v) {
                    onJunkFiles(v);
                    Analytics.getInstance().logButtonClick("MainPage-JunkCleanCircle");
                 }
              });

      findViewById(R.id.nc)
              .setOnClickListener(new OnClickListener() {
                 public void onClick(View v) {
                    onMemBoost(v);
                    Analytics.getInstance().logButtonClick("MainPage-MemoryBoost");
                 }
              });

      findViewById(R.id.n7)
              .setOnClickListener(new OnClickListener() {
                 public void onClick(View v) {
                    onAppManager(v);
                    Analytics.getInstance().logButtonClick("MainPage-AppManager");
                 }
              });

      findViewById(R.id.n1)
         .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               onMemBoost(v);
               Analytics.getInstance().logButtonClick("MainPage-RamBoost");
            }
         });

      findViewById(R.id.mw)
         .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               onAboutDevice(v);
               Analytics.getInstance().logButtonClick("MainPage-Temperature");
            }
         });

      findViewById(R.id.n0)
         .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               onAboutDevice(v);
            }
         });

      findViewById(R.id.ng)
              .setOnClickListener(new OnClickListener() {
                 public void onClick(View v) {
                    onAboutDevice(v);
                    Analytics.getInstance().logButtonClick("MainPage-DeviceInfo");
                 }
              });

      findViewById(R.id.nf)
         .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               drawerLayout.openDrawer(Gravity.START);
               EventBus.getDefault().post(new NavigationOpenedEvent());
               Analytics.getInstance().logButtonClick("MainPage-Navigation");
            }
         });

      // temperatureProgressBar is the same n0 view that got the device-info click listener above.
      ramProgressBar = (ProgressBar) findViewById(R.id.n4);
      storageCircle = (CircleProgressBar) findViewById(R.id.ms);
      temperatureProgressBar = (ProgressBar) findViewById(R.id.n0);

      storagePercentText = (TextView) findViewById(R.id.mt);
      ramPercentText = (TextView) findViewById(R.id.n2);
      temperatureText = (TextView) findViewById(R.id.mx);
      coolStatusLabel = (TextView) findViewById(R.id.mz);
      temperatureUnitText = (TextView) findViewById(R.id.my);

      storageDetailText = (TextView) findViewById(R.id.mu);
      ramDetailText = (TextView) findViewById(R.id.n5);

      waveView = (WaveLoadingView) findViewById(R.id.n6);
      waveView.setWaveColor(0x1AFFFFFF);

      drawerLayout = (DrawerLayout) findViewById(R.id.mo);
      navigationView = (NavigationView) findViewById(R.id.nh);

      // Runs once with whatever ApplicationEx temperatures exist at creation; later refreshes come
      // from the CounterState handler.
      updateCoolingCards();

      findViewById(R.id.i0)
         .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent i = new Intent(MainActivity.this, NetSpeedActivity.class);
               startActivity(i);
               Analytics.getInstance().logButtonClick("MainActivity-Network");
            }
         });
   // The first call only seeds the byte counters, so both speeds start at 0.
   updateNetworkSpeed();
      adjustContentHeight();

      // Off the main thread, decides the "root_switcher" preference from memoryStats.hasRoot only
      // while the key is absent; once written, later launches keep the stored value.
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               if (!ApplicationEx.getPrefs(MainActivity.this)
                  .contains("root_switcher")) {
                  SharedPreferences.Editor editor = ApplicationEx.getPrefs(MainActivity.this)
                     .edit();
                  if (memoryStats.hasRoot()) {
                     editor.putBoolean("root_switcher", true);
                  } else {
                     editor.putBoolean("root_switcher", false);
                  }
                  editor.apply();
               }
            } catch (Exception e2) {
               e2.printStackTrace();
            }
         }
      }).start();

      // Runs on each creation of this activity, so remote ad settings are fetched before the first
      // loadNativeAd in onResume.
      AdConfig.fetchRemoteConfig();

      // monitorTask must be built before the thread starts, or the thread would get a null
      // Runnable.
      initMonitorTask();
      new Thread(monitorTask).start();
      // Set after start(); the thread's first pass may see false and sleep one second, which only
      // delays the first reading.
      isMonitorReady = true;

      adContainer = (LinearLayout) findViewById(R.id.gq);

      // The DelayedStartupEvent is posted 60 seconds after creation.
      new android.os.Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            EventBus.getDefault().post(new DelayedStartupEvent());
         }
      }, 60000);
   }

   /**
    * isDestroyed stops the monitor loop on its next pass.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      // Written after super.onDestroy, which is fine because the loop only polls it.
      isDestroyed = true;

      if (nativeAdLoader != null) {
         nativeAdLoader.destroy();
      }

      // The check guards against unregistering an instance that is not registered.
      if (EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().unregister(this);
      }

      try {
         // AQuery's file cache is trimmed only when this activity is the root of its task. With
         // these arguments, the cache is cut down toward 2,000,000 bytes once it exceeds
         // 3,000,000.
         if (isTaskRoot()) {
            AQUtility.cleanCacheAsync(this, 3000000L, 2000000L);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Runs on an EventBus background thread: asks memoryStats for root, sets the app-wide flag,
    * then posts RootRequestedEvent so others see that the request was made.
    */
   public void onEventAsync(RootRequestEvent e) {
      memoryStats.requestRoot();
      ApplicationEx.rootRequested = true;
      EventBus.getDefault().post(new RootRequestedEvent());
   }

   /**
    * Asks the activity manager to restart this package on a background thread, then ends the
    * process with System.exit.
    */
   public void onEventAsync(RestartAppEvent e) {
      ((ActivityManager) getApplicationContext()
         .getSystemService(Context.ACTIVITY_SERVICE))
         .restartPackage(getPackageName());
      System.exit(0);
   }

   /**
    * Runs on the UI thread about once a second, driven by the monitor loop. The hero gauge shows
    * the CPU temperature when it is above 0 and the battery temperature otherwise, with the label
    * switched to match.
    */
   public void onEventMainThread(CounterState counter) {
      if (ApplicationEx.cpuTemperature > 0) {
         showTemperature(ApplicationEx.cpuTemperature, ApplicationEx.getInstance().isCelsius());
         temperatureProgressBar.setProgress(ApplicationEx.cpuTemperature);
         coolStatusLabel.setText(R.string.wp);
      } else {
         showTemperature(ApplicationEx.batteryTemperature, ApplicationEx.getInstance().isCelsius());
         temperatureProgressBar.setProgress(ApplicationEx.batteryTemperature);
         coolStatusLabel.setText(R.string.dg);
      }

      // The cooling cards are refreshed each tick only while a CPU reading exists; otherwise they
      // keep the state from their last refresh.
      if (ApplicationEx.cpuTemperature > 0) {
         updateCoolingCards();
      }

      // Gives the network speed its roughly one-second sampling interval.
      updateNetworkSpeed();
   }

   /**
    * Recomputes used RAM as (total - available) / total, rounded to a whole percent. Example:
    * 4,000,000,000 total with 1,000,000,000 available gives 0.75, shown as 75. The bar and text
    * are set directly, without animation.
    */
   public void onEventMainThread(MemoryChangedEvent event) {
      // Update RAM percent text
      ramPercent = (int) Math.round((float) (MemoryUtil.getTotalMemory() - MemoryUtil.getAvailableMemory(this)) / MemoryUtil.getTotalMemory() * 1.0 * 100.0);
      ramProgressBar.setProgress(ramPercent);
      ramProgressBar.postInvalidate();
      try {
         ramPercentText.setText(String.valueOf(ramPercent));
      } catch (Exception e) {
         ramPercentText.setText(String.valueOf(ramPercent));
      }
      // Fills a2 string a1b with the used and total RAM sizes; its HTML markup is rendered by
      // Html.fromHtml.
      ramDetailText.setText(Html.fromHtml(getString(R.string.a1b,
         memoryStats.formatSize(MemoryUtil.getTotalMemory() - MemoryUtil.getAvailableMemory(this)),
         memoryStats.formatSize(MemoryUtil.getTotalMemory()))));
   }

   /**
    * Keeps the speed-protection label in step whenever the lock status changes.
    */
   public void onEventMainThread(LockStatusEvent e) {
      updateLockStatus();
   }

   public void onJunkFiles(View view) {
      startActivity(new Intent(this, JunkClearActivity.class));
   }

   public void onMemBoost(View view) {
      startActivity(new Intent(this, TaskActivity.class));
   }

   /**
    * Pauses the monitor loop; it keeps running but skips readings until onResume.
    */
   @Override
   public void onPause() {
      super.onPause();
      isResumed = false;
   }

   /**
    * Refreshes every figure on screen each time the activity becomes visible, then runs the update
    * prompt, the rating prompt, the ad load and analytics.
    */
   @Override
   public void onResume() {
      super.onResume();

      // Lets the monitor loop start reading again on its next pass.
      isResumed = true;

      updateLockStatus();

      // Posts NewDayEvent when the stored "used_day" is not today's day of the year; the stored
      // value is not changed here.
      if (ApplicationEx.getPrefs(this).getInt("used_day", 0)
         != DensityUtil.getDayOfYear()) {
         EventBus.getDefault().post(new NewDayEvent());
      }

      // Update storage percent
      try {
         // Storage totals must be refreshed before they are read below.
         memoryStats.refreshStorage();

         // Storage
         long totalBytes = memoryStats.totalStorage;
         long availBytes = memoryStats.availableStorage;
         // Available bytes are clamped to the total, so the percentage can never go over 100.
         if (availBytes > totalBytes) {
            availBytes = totalBytes;
         }
         // Percentage of storage that is free, not used. Example: 16 GB free of 64 GB gives 25. If
         // the total is 0, the division gives NaN and Math.round returns 0.
         storagePercent = (int) Math.round(((availBytes * 1.0) / (totalBytes * 1.0)) * 100);
         storageDetailText.setText(Html.fromHtml(getString(R.string.a1b,
            memoryStats.formatSize(availBytes),
            memoryStats.formatSize(totalBytes))));

         // RAM
         ramDetailText.setText(Html.fromHtml(getString(R.string.a1b,
            memoryStats.formatSize(MemoryUtil.getTotalMemory() - MemoryUtil.getAvailableMemory(this)),
            memoryStats.formatSize(MemoryUtil.getTotalMemory()))));
         // Same used-RAM formula as the MemoryChangedEvent handler; SizePair then shares used and
         // total RAM with other subscribers.
         ramPercent = (int) Math.round((float) (MemoryUtil.getTotalMemory() - MemoryUtil.getAvailableMemory(this)) / MemoryUtil.getTotalMemory() * 1.0 * 100.0);
         EventBus.getDefault().post(new SizePair(MemoryUtil.getTotalMemory() - MemoryUtil.getAvailableMemory(this), MemoryUtil.getTotalMemory()));

         // Temperature
         if (ApplicationEx.cpuTemperature > 0) {
            // Prefers the cached CPU reading; with none, a fresh sensor reading is taken and
            // pushed into slot 0.
            temperature = ApplicationEx.cpuTemperature;
         } else {
            temperature = DeviceTemperature.getTemperature(this);

            if (MainService.statsManager != null) {
               MainService.statsManager.updateTemperature(temperature, 0);
            }
         }

         // Assumes the CPU label first and switches to the battery label only if the CPU reading
         // is 0.
         coolStatusLabel.setText(R.string.wp);
         // With no CPU reading, the cached battery reading is used, or a fresh one is read and
         // pushed into slot 1. If that is also 0, the gauge later shows "N/A".
         if (temperature == 0) {
            coolStatusLabel.setText(R.string.dg);
            if (ApplicationEx.batteryTemperature > 0) {
               temperature = ApplicationEx.batteryTemperature;
            } else {
               temperature = DeviceTemperature.getBatteryTemperature();

               if (MainService.statsManager != null) {
                  MainService.statsManager.updateTemperature(temperature, 1);
               }
            }
         }

         // Animation is delayed by 50 ms on a view's handler. The flag is cleared first, so later
         // resumes take the direct path.
         if (shouldAnimate) {
            shouldAnimate = false;
            coolStatusLabel.postDelayed(new Runnable() {
               @Override
               public void run() {
                  animateStorageGauge();
                  animateRamGauge();
                  animateTemperatureGauge();
               }
            }, 50);
         } else {
            // Direct set for no-animation case
            storageCircle.setProgress(storagePercent);
            // Same 20 to 100 wave mapping as animateStorageGauge, applied at once.
            waveView.setProgressRightNow((int) (storagePercent * 80.0 / 100.0 + 20.0));
            try {
               storagePercentText.setText(String.valueOf(storagePercent));
            } catch (Exception e) {
               storagePercentText.setText(String.valueOf(storagePercent));
            }

            ramProgressBar.setProgress(ramPercent);
            try {
               ramPercentText.setText(String.valueOf(ramPercent));
            } catch (Exception e) {
               ramPercentText.setText(String.valueOf(ramPercent));
            }

            // Sets the bar and text directly; a temperature of 0 shows "N/A".
            temperatureProgressBar.setProgress(temperature);
            showTemperature(temperature, ApplicationEx.getInstance().isCelsius());
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Check junk file
      if (ApplicationEx.getPrefs(this).getBoolean("isShowJunkCleanDot", false)) {
         // The junk-clean dot uses drawable d4 for theme 3 and d3 for any other theme, and is
         // hidden when the flag is false.
         SharedPreferences sp = ApplicationEx.getPrefs(MainActivity.this);
         int theme = Integer.parseInt(sp.getString("theme", "0"));
         if (theme == 3) {
            findViewById(R.id.nb)
               .setBackgroundDrawable(getResources().getDrawable(R.drawable.d4));
         } else {
            findViewById(R.id.nb)
               .setBackgroundDrawable(getResources().getDrawable(R.drawable.d3));
         }
         findViewById(R.id.nb)
            .setVisibility(View.VISIBLE);

      } else {
         findViewById(R.id.nb)
            .setVisibility(View.GONE);
      }

      try {
         // The update response is loaded on a new thread, and only the dialog work goes back to
         // the UI thread.
         if (UpdateManager.getInstance().shouldShow(this)) {
            new Thread(new Runnable() {
               @Override
               public void run() {
                  // Skipped if the activity is already finishing by the time the thread runs.
                  if (!isFinishing()) {
                     UpdateManager um = UpdateManager.getInstance();
                     um.loadResponse(MainActivity.this);

                     // A dialog is shown only when a response was loaded and it reports an update.
                     // OK opens the response URL with ACTION_VIEW; cancel just dismisses.
                     if (um.getResponse() != null) {
                        if (um.getResponse().isUpdateAvailable()) {
                           runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                 try {
                                    final UpdateDialog dialog = UpdateDialogActivity
                                       .createDialog(MainActivity.this, UpdateManager.getInstance().getResponse());

                                    dialog.setCancelListener(new OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                          dialog.dismiss();
                                          Analytics.getInstance().logButtonClick("UpdateDialog-Cancel");
                                       }
                                    });

                                    dialog.setOkListener(new OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                          Intent myIntent = new Intent(Intent.ACTION_VIEW,
                                             Uri.parse(UpdateManager.getInstance().getResponse().getUrl()));
                                          startActivity(myIntent);

                                          dialog.dismiss();
                                          Analytics.getInstance().logButtonClick("UpdateDialog-OK");
                                       }
                                    });

                                    dialog.show();
                                    // Marked only after show() succeeds, so a failure to show lets
                                    // a later resume try again.
                                    UpdateManager.getInstance().markShownToday(MainActivity.this);
                                 } catch (Exception e) {
                                    e.printStackTrace();
                                 }
                              }
                           });
                        }
                     }
                  }
               }
            }).start();
         }

         // Configures the shared rating manager on every resume: a 3-day interval, no forced
         // showing, and a reset after rating. It needs 4 launches when the stored count is 0 or
         // less, and 1 launch otherwise.
         RatingPrefs ratingPrefs = new RatingPrefs(this);
         RatingManager rm = RatingManager.getInstance()
            .setDaysInterval(3)
            .setRatingEnabled(true)
            .setForceShow(false)
            .setResetOnRate(true);

         if (ratingPrefs.getCount() <= 0) {
            rm.setLaunchThreshold(4);
         } else {
            rm.setLaunchThreshold(1);
         }

         // tryShow's result is kept, so once it returns true this instance stops asking.
         if (!isBannerShown) {
            isBannerShown = rm.tryShow(this);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // A new ad is requested on every resume, replacing the loader from the previous one.
      loadNativeAd();

      // Counts a view of this screen under the class's simple name.
      Analytics.getInstance()
         .logCountEvent(getClass().getSimpleName());
   }
}
