/*
 * Kills other apps' background processes and services to free memory, and reports the result
 * through EventBus or a toast. MainService creates the single instance and calls register and
 * unregister, which set up a screen-state receiver and the EventBus subscription. CleanRequest and
 * CounterRecord events, or an optional screen-off auto-kill, run killApps. killApps skips
 * protected and ignored packages, sums freed memory per killed app and stores a result text. Its
 * result then flows through IntRecord, StringRecord and TextRecord events until a CleanFinished is
 * posted.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.PowerBoostActivity;
import com.cyterex.clean.activity.SelectableItem;
import com.cyterex.clean.model.event.CleanFinished;
import com.cyterex.clean.model.event.CleanRequest;
import com.cyterex.clean.model.event.CleanSkipped;
import com.cyterex.clean.model.event.CounterRecord;
import com.cyterex.clean.model.event.IntRecord;
import com.cyterex.clean.model.event.SizePair;
import com.cyterex.clean.model.event.StringRecord;
import com.cyterex.clean.model.event.Tagged;
import com.cyterex.clean.model.event.TextRecord;
import com.cyterex.clean.service.MainService;
import com.cyterex.util.IconLoader;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.ToastUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskCleaner {

   private static TaskCleaner instance;
   private ActivityManager activityManager;
   private ApplicationEx app;
   /**
    * Apps killed in the current run; reset at the start of each killApps and only counted when
    * report is true.
    */
   private int killedCount;
   /**
    * Wall-clock time of the last completed kill pass, used for the 20-second throttle; 0 means no
    * pass has finished yet.
    */
   private long lastCleanTime;
   /**
    * Result text kept after a reported screen-off clean, shown once as a toast at the next unlock
    * and then cleared.
    */
   private String lastMessage = null;
   private MainService service;
   /**
    * Bytes freed in the current run, summed from each killed app's process memory.
    */
   private long freedMemory;
   /**
    * The synchronized onReceive keeps unlock and screen-off handling from interleaving on the
    * shared lastMessage field.
    */
   private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
      @Override
      public synchronized void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if ((android.content.Intent.ACTION_USER_PRESENT.equals(action)) && (lastMessage != null)) {
            ToastUtil.show(service, lastMessage);
            lastMessage = null;
         }

         if (android.content.Intent.ACTION_SCREEN_OFF.equals(action)) {
            Boolean autoKill;
            try {
               // Both preferences default to false, so auto-kill on screen-off is off until it is
               // enabled. Any preference error is swallowed and the kill is skipped.
               autoKill = Boolean.valueOf(ApplicationEx.getPrefs(app).getBoolean("screenoff_autokill", false));
               if (autoKill.booleanValue()) {
                  killAppsDelayed(ApplicationEx.getPrefs(app).getBoolean("autokillreults", false), false);
               }
            } catch (Exception e) {}
         }

      }
   };

   public TaskCleaner(MainService mainService) {
      this.service = mainService;
      this.activityManager = (ActivityManager) this.service.getSystemService("activity");
      this.app = ApplicationEx.getInstance();
   }

   /**
    * Later calls ignore their argument while an instance exists; unregister sets it back to null
    * so the next call builds a new one.
    */
   public static TaskCleaner getInstance(MainService mainService) {
      if (instance == null) {
         instance = new TaskCleaner(mainService);
      }

      return instance;
   }

   /**
    * resultMode 0 posts the text to EventBus.getDefault() as a StringRecord; any other value shows it as
    * a toast.
    */
   private void showResult(int resultMode) {
      Resources resources = this.service.getResources();
      String message;
      if (this.killedCount != 0) {
         Object[] formatArgs = new Object[2];
         formatArgs[0] = Integer.valueOf(this.killedCount);
         // Bytes to whole MB, e.g. 52428800 becomes 50.
         formatArgs[1] = Integer.valueOf((int) (this.freedMemory / 1024 / 1024));
         message = this.service.getString(R.string.v7, formatArgs);
      } else {
         message = resources.getString(R.string.ji);
      }
      // Mode 0 goes through onEventAsync(StringRecord), which wraps the text in a TextRecord with
      // an app count; any other mode is a direct toast.
      if (resultMode == 0) {
         StringRecord stringRecord = new StringRecord();
         stringRecord.value = message;
         EventBus.getDefault().post(stringRecord);
      } else {
         ToastUtil.show(this.service, message);
      }
   }

   public void register() {
      try {
         IntentFilter filter = new IntentFilter();
         filter.addAction("android.intent.action.SCREEN_OFF");
         filter.addAction("android.intent.action.SCREEN_ON");
         filter.addAction("android.intent.action.USER_PRESENT");
         // Priority 1000 asks to receive these screen broadcasts early among ordered receivers.
         // Registration errors are swallowed, leaving only the EventBus part active.
         filter.setPriority(1000);
         this.service.registerReceiver(this.screenReceiver, filter);
      } catch (Throwable e) {
      }
      // Guarded so that calling register twice does not make EventBus throw for a duplicate
      // subscriber.
      if (!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }
   }

   public void killAppsDelayed(final boolean report, final boolean skipPreload) {
      // The Handler binds to the calling thread's looper; from the screen receiver that is the
      // main thread. The kill then runs 8000 ms later, posting its text with result mode 0.
      new Handler().postDelayed(new Runnable() {
         public void run() {
            killApps(report, skipPreload, true, 0);
         }
      }, 8000L);
   }

   public synchronized void killApps(boolean report, boolean skipPreload, boolean postMessage, int resultMode) {
      // Counters are cleared even on a throttled call, so a skipped run reports zero apps and the
      // empty-result text.
      this.killedCount = 0;
      this.freedMemory = 0L;
      Resources resources = this.service.getResources();
      // A clean finished less than 20 seconds ago is not repeated
      if (ApplicationEx.isBoostEnabled() && this.lastCleanTime != 0L
              && System.currentTimeMillis() - this.lastCleanTime < 20000L) {
         if (report) {
            if (postMessage) {
               EventBus.getDefault().post(new Tagged(resources.getString(R.string.ji)));
            } else {
               IntRecord intRecord = new IntRecord();
               intRecord.value = resultMode;
               EventBus.getDefault().post(intRecord);
            }
         }
      } else {
         Set<String> killedLabels = new HashSet<>();
         if (this.activityManager != null) {
            Set<String> excluded = FlashlightController.getProtectedPackages(this.service);
            excluded.addAll(FlashlightController.getIgnoredPackages(this.service));
            List<ActivityManager.RunningAppProcessInfo> processes = this.activityManager.getRunningAppProcesses();
            PackageManager packageManager = this.service.getPackageManager();
            if (!skipPreload) {
               try {
                  new IconLoader(this.service).preload();
               } catch (Exception e) {}
            }
            try {
               for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                  String processName = processInfo.processName.toString();
                  // Process names are looked up as package names. A process whose name is not an
                  // installed package gets no label and is left running.
                  if (processName != null && processName.length() != 0 && !excluded.contains(processName)) {
                     try {
                        String label = "";
                        try {
                           label = packageManager.getApplicationInfo(processName, 0).loadLabel(packageManager).toString();
                        } catch (Exception e) {
                        }
                        // The label set is what removes duplicates: an app with several processes
                        // adds one label, but each process's memory and count are still added.
                        if (label.length() > 0) {
                           killedLabels.add(label);
                           if (report) {
                              long freed = this.freedMemory;
                              this.freedMemory = MemoryUtil.getProcessMemory(this.service, processInfo.pid) + freed;
                              this.killedCount++;
                           }
                           this.activityManager.restartPackage(processName);
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               }
               for (ActivityManager.RunningServiceInfo serviceInfo : this.activityManager.getRunningServices(Integer.MAX_VALUE)) {
                  String packageName = serviceInfo.service.getPackageName();
                  try {
                     ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                     if (packageName != null && packageName.length() != 0 && !excluded.contains(packageName)) {
                        String label = "";
                        try {
                           label = applicationInfo.loadLabel(packageManager).toString();
                        } catch (Exception e) {
                        }
                        // The label check keeps an app already killed through its process from
                        // being counted again for its service.
                        if (label.length() > 0 && !killedLabels.contains(label)) {
                           killedLabels.add(label);
                           if (report) {
                              long freed = this.freedMemory;
                              this.freedMemory = MemoryUtil.getProcessMemory(this.service, serviceInfo.pid) + freed;
                              this.killedCount++;
                           }
                           this.activityManager.restartPackage(packageName);
                        }
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
               // Set only after both passes finish, and never when the outer try fails, so a
               // failed run does not start the 20-second throttle.
               this.lastCleanTime = System.currentTimeMillis();
               if (report) {
                  if (postMessage) {
                     if (this.killedCount != 0) {
                        Object[] formatArgs = new Object[2];
                        formatArgs[0] = Integer.valueOf(this.killedCount);
                        formatArgs[1] = Integer.valueOf((int) (this.freedMemory / 1024 / 1024));
                        // Formatted the same way as in showResult and kept in lastMessage, so the
                        // screen receiver can show it again at the next USER_PRESENT.
                        this.lastMessage = resources.getString(R.string.v7, formatArgs);
                     } else {
                        this.lastMessage = resources.getString(R.string.ji);
                     }
                     EventBus.getDefault().post(new Tagged(this.lastMessage));
                  } else if (ApplicationEx.isBoostEnabled()) {
                     EventBus.getDefault().post(new IntRecord());
                  }
               }
            } catch (Exception e) {
            }
         }
      }
   }

   public void unregister() {
      // Resetting the singleton first means a later getInstance builds a fresh cleaner even if the
      // receiver unregistration below fails.
      instance = null;
      if (EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().unregister(this);
      }
      try {
         this.service.unregisterReceiver(this.screenReceiver);
      } catch (Exception e) {
      }
   }

   public void onEventAsync(CleanRequest request) {
      // Reports with a Tagged text message and result mode 0, the same path as the delayed
      // screen-off kill.
      killApps(true, false, true, 0);
   }

   public void onEventAsync(CounterRecord countRecord) {
      // With boost disabled, no kill runs: CleanSkipped leads on the main thread to a StringRecord
      // with the empty-result text, then a TextRecord.
      if (!ApplicationEx.isBoostEnabled()) {
         EventBus.getDefault().post(new CleanSkipped());
      } else {
         System.currentTimeMillis();
         new IconLoader(this.service).refresh();
         ApplicationEx.isBoosting = true;
         ApplicationEx.boostStartTime = System.currentTimeMillis();
         try {
            // postMessage false sends the outcome as IntRecords. The IntRecord posted next carries
            // countRecord.count, which onEventMainThread passes to showResult as its mode.
            killApps(true, false, false, countRecord.count);
            IntRecord intRecord = new IntRecord();
            intRecord.value = countRecord.count;
            EventBus.getDefault().post(intRecord);
            long availableMemory = MemoryUtil.getAvailableMemory(this.service);
            long totalMemory = MemoryUtil.getTotalMemory();
            // Posts used memory and total memory in that order, computed after the kill as total
            // minus available.
            EventBus.getDefault().post(new SizePair(totalMemory - availableMemory, totalMemory));
            ApplicationEx.isBoosting = false;
            SystemClock.sleep(50L);
         } catch (Exception e) {
         }
      }
   }

   public void onEventAsync(StringRecord stringRecord) {
      TextRecord textRecord = new TextRecord();
      textRecord.text = stringRecord.value;
      try {
         List<SelectableItem> items = PowerBoostActivity.collectApps(this.service, 0);
         // On a null list or an exception the position stays at its default, and the TextRecord is
         // posted anyway.
         textRecord.position = items != null ? items.size() : 0;
      } catch (Exception e) {
      }
      EventBus.getDefault().post(textRecord);
   }

   public void onEventMainThread(CleanSkipped skipped) {
      StringRecord stringRecord = new StringRecord();
      // Turns a skipped boost into the same empty-result text a clean with zero kills would give.
      stringRecord.value = this.service.getResources().getString(R.string.ji);
      EventBus.getDefault().post(stringRecord);
   }

   public void onEventMainThread(IntRecord intRecord) {
      // The record's value is the result mode, so 0 sends the text on as a StringRecord and any
      // other value toasts it; CleanFinished is posted in both cases.
      showResult(intRecord.value);
      EventBus.getDefault().post(new CleanFinished());
   }
}
