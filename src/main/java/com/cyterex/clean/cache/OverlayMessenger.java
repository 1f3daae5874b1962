/*
 * Turns a numeric CountHolder event into one overlay hint line above the settings screen. An
 * EventBus background thread first waits for the screen, then sends a Handler message whose code
 * selects the text. The Handler thread adds a fresh TextView to the WindowManager and re-checks
 * with message 400 until a dismiss, the retry limit or a lost foreground removes it. The shared
 * flags overlayShown, dismissRequested and retryCount carry that state between messages.
 */
package com.cyterex.clean.cache;

import de.greenrobot.event.EventBus;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.model.event.CountHolder;
import com.cyterex.clean.model.event.PackageActionFinishedEvent;
import com.cyterex.util.AppIconLoader;
import com.cyterex.util.DensityUtil;

/**
 * Singleton that shows one overlay hint line above other apps. The line is chosen by the count in
 * a CountHolder. It is removed when the settings screen leaves the top, after 15 extra checks, or
 * on a PackageActionFinishedEvent.
 */
public final class OverlayMessenger {

   /**
    * Created lazily by getInstance and never reset, so the first caller's application context
    * stays for the process lifetime.
    */
   private static OverlayMessenger instance = null;
   /**
    * Static and fetched once from the "window" system service, then reused by every show method.
    */
   private static WindowManager windowManager;
   private static LayoutParams layoutParams;
   /**
    * Always the application context taken in the constructor, so the hint views never hold an
    * activity.
    */
   private Context context;
   /**
    * Only the most recently added hint view; each show method replaces it, which is why the old
    * one is removed before the next is created.
    */
   private TextView textView;
   /**
    * Set by message 500 and cleared whenever a new hint is shown; message 400 removes the view
    * once this is true.
    */
   private boolean dismissRequested;
   /**
    * True between a successful addView and the removal in message 400; guards every
    * removeViewImmediate so the same view is not removed twice.
    */
   private boolean overlayShown;
   /**
    * Number of 300 ms re-checks already made for the current hint; reset to 0 each time a hint is
    * shown.
    */
   private int retryCount;
   /**
    * Built with the no-argument constructor, so it binds to the looper of the thread that first
    * calls getInstance; all view adds and removals run there.
    */
   private Handler handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
         // Below API 23 the overlay permission is granted at install. From 23 on, every message,
         // including the check and dismiss codes, is ignored unless canDrawOverlays is true.
         if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(OverlayMessenger.this.context)) {
            switch (msg.what) {
               case 200:
                  // Each show case acts only on a Boolean true in obj. onEventAsync always sends
                  // true, so the hint is always shown on that path.
                  if ((Boolean) msg.obj) {
                     OverlayMessenger.this.retryCount = 0;
                     // A still-visible earlier hint is removed first, so at most one hint view is
                     // in the window at a time.
                     if (OverlayMessenger.windowManager != null && OverlayMessenger.this.overlayShown) {
                        OverlayMessenger.windowManager.removeViewImmediate(OverlayMessenger.this.textView);
                     }
                     OverlayMessenger.this.showCleanHint();
                     OverlayMessenger.this.dismissRequested = false;
                     // The first foreground check comes 1000 ms after showing. That gives the hint
                     // a minimum visible time even if the settings screen has already gone.
                     OverlayMessenger.this.handler.sendEmptyMessageDelayed(400, 1000);
                  }
                  break;
               case 300:
                  if ((Boolean) msg.obj) {
                     OverlayMessenger.this.retryCount = 0;
                     if (OverlayMessenger.windowManager != null && OverlayMessenger.this.overlayShown) {
                        OverlayMessenger.windowManager.removeViewImmediate(OverlayMessenger.this.textView);
                     }
                     OverlayMessenger.this.showTypedHint(2);
                     OverlayMessenger.this.dismissRequested = false;
                     OverlayMessenger.this.handler.sendEmptyMessageDelayed(400, 1000);
                  }
                  break;
               case 400:
                  // Keep the hint while the settings screen stays on top, up to 15 checks
                  if (OverlayMessenger.this.isSettingsForeground()
                          && OverlayMessenger.this.retryCount < 15 && !OverlayMessenger.this.dismissRequested) {
                     // Worst case, the hint lives 1000 ms plus 15 × 300 ms = 5500 ms. Above API 19
                     // the foreground test is always true, so only the limit or a dismiss ends it.
                     OverlayMessenger.this.retryCount++;
                     OverlayMessenger.this.handler.sendEmptyMessageDelayed(400, 300);
                  } else {
                     if (OverlayMessenger.windowManager != null && OverlayMessenger.this.overlayShown) {
                        OverlayMessenger.windowManager.removeViewImmediate(OverlayMessenger.this.textView);
                        // Cleared here so a later 500 or a second pending 400 does not try to
                        // remove the same view again.
                        OverlayMessenger.this.overlayShown = false;
                     }
                  }
                  break;
               case 500:
                  // The flag alone is enough when no hint is up. A hint shown later clears it
                  // again, so an early dismiss does not cancel the next hint.
                  OverlayMessenger.this.dismissRequested = true;
                  if (OverlayMessenger.this.overlayShown) {
                     // Runs the check at once instead of waiting for the pending delayed 400. That
                     // pending one then finds overlayShown false and does nothing.
                     OverlayMessenger.this.handler.sendEmptyMessage(400);
                  }
                  break;
               case 600:
                  if ((Boolean) msg.obj) {
                     OverlayMessenger.this.retryCount = 0;
                     if (OverlayMessenger.windowManager != null && OverlayMessenger.this.overlayShown) {
                        OverlayMessenger.windowManager.removeViewImmediate(OverlayMessenger.this.textView);
                     }
                     OverlayMessenger.this.showTypedHint(3);
                     OverlayMessenger.this.dismissRequested = false;
                     OverlayMessenger.this.handler.sendEmptyMessageDelayed(400, 1000);
                  }
                  break;
               case 700:
                  if ((Boolean) msg.obj) {
                     OverlayMessenger.this.retryCount = 0;
                     if (OverlayMessenger.windowManager != null && OverlayMessenger.this.overlayShown) {
                        OverlayMessenger.windowManager.removeViewImmediate(OverlayMessenger.this.textView);
                     }
                     OverlayMessenger.this.showTypedHint(4);
                     OverlayMessenger.this.dismissRequested = false;
                     OverlayMessenger.this.handler.sendEmptyMessageDelayed(400, 1000);
                  }
                  break;
               case 800:
                  if ((Boolean) msg.obj) {
                     OverlayMessenger.this.retryCount = 0;
                     if (OverlayMessenger.windowManager != null && OverlayMessenger.this.overlayShown) {
                        OverlayMessenger.windowManager.removeViewImmediate(OverlayMessenger.this.textView);
                     }
                     OverlayMessenger.this.showStopHint();
                     OverlayMessenger.this.dismissRequested = false;
                     OverlayMessenger.this.handler.sendEmptyMessageDelayed(400, 1000);
                  }
                  break;
               case 900:
                  if ((Boolean) msg.obj) {
                     OverlayMessenger.this.retryCount = 0;
                     if (OverlayMessenger.windowManager != null && OverlayMessenger.this.overlayShown) {
                        OverlayMessenger.windowManager.removeViewImmediate(OverlayMessenger.this.textView);
                     }
                     OverlayMessenger.this.showStatusHint(true);
                     OverlayMessenger.this.dismissRequested = false;
                     OverlayMessenger.this.handler.sendEmptyMessageDelayed(400, 1000);
                  }
                  break;
               case 901:
                  if ((Boolean) msg.obj) {
                     OverlayMessenger.this.retryCount = 0;
                     if (OverlayMessenger.windowManager != null && OverlayMessenger.this.overlayShown) {
                        OverlayMessenger.windowManager.removeViewImmediate(OverlayMessenger.this.textView);
                     }
                     OverlayMessenger.this.showStatusHint(false);
                     OverlayMessenger.this.dismissRequested = false;
                     OverlayMessenger.this.handler.sendEmptyMessageDelayed(400, 1000);
                  }
                  break;
               case 1000:
                  if ((Boolean) msg.obj) {
                     OverlayMessenger.this.retryCount = 0;
                     if (OverlayMessenger.windowManager != null && OverlayMessenger.this.overlayShown) {
                        OverlayMessenger.windowManager.removeViewImmediate(OverlayMessenger.this.textView);
                     }
                     OverlayMessenger.this.showAlertHint();
                     OverlayMessenger.this.dismissRequested = false;
                     OverlayMessenger.this.handler.sendEmptyMessageDelayed(400, 1000);
                  }
                  break;
               case 1100:
                  if ((Boolean) msg.obj) {
                     OverlayMessenger.this.retryCount = 0;
                     if (OverlayMessenger.windowManager != null && OverlayMessenger.this.overlayShown) {
                        OverlayMessenger.windowManager.removeViewImmediate(OverlayMessenger.this.textView);
                     }
                     OverlayMessenger.this.showDoneHint();
                     OverlayMessenger.this.dismissRequested = false;
                     OverlayMessenger.this.handler.sendEmptyMessageDelayed(400, 1000);
                  }
                  break;
               case 1200:
                  if ((Boolean) msg.obj) {
                     OverlayMessenger.this.retryCount = 0;
                     if (OverlayMessenger.windowManager != null && OverlayMessenger.this.overlayShown) {
                        OverlayMessenger.windowManager.removeViewImmediate(OverlayMessenger.this.textView);
                     }
                     OverlayMessenger.this.showWarningHint();
                     OverlayMessenger.this.dismissRequested = false;
                     OverlayMessenger.this.handler.sendEmptyMessageDelayed(400, 1000);
                  }
                  break;
            }
         }
      }


   };

   {
      // Starts with no hint shown, no retries counted and no dismiss pending.
      this.overlayShown = false;
      this.retryCount = 0;
      this.dismissRequested = false;
   }

   /**
    * Keeps the application context so the singleton never holds an activity; registers with
    * EventBus.getDefault() only once.
    */
   private OverlayMessenger(Context context) {
      this.context = context.getApplicationContext();
      // The isRegistered check keeps EventBus from throwing on a second registration of the same
      // instance.
      if (!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }
   }

   /**
    * Lazily builds the single instance. Later calls ignore their context argument and return the
    * existing object.
    */
   public static OverlayMessenger getInstance(Context context) {
      if (instance == null) {
         instance = new OverlayMessenger(context);
      }
      return instance;
   }

   /**
    * Shared by codes 300, 600 and 700 with hint types 2, 3 and 4. Any other type leaves the text
    * empty but still adds the styled view.
    */
   private void showTypedHint(int hintType) {
      this.textView = new TextView(this.context.getApplicationContext());
      if (hintType == 2) {
         this.textView.setText(R.string.ii);
      } else {
         if (hintType == 3) {
            this.textView.setText(R.string.ij);
         } else {
            if (hintType == 4) {
               this.textView.setText(R.string.iq);
            }
         }
      }
      this.textView.setBackgroundResource(R.drawable.cx);
      this.textView.setTextColor(this.context.getResources().getColor(R.color.f3));
      // Gravity value 17 is CENTER, so the text sits in the middle of the view.
      this.textView.setGravity(17);
      this.textView.setTextSize(14.0F);
      // Horizontal padding only: 16 dp on each side, converted to pixels for the current screen
      // density, with no vertical padding.
      this.textView.setPadding(DensityUtil.dpToPx(this.context, 16), 0, DensityUtil.dpToPx(this.context, 16), 0);
      if (windowManager == null) {
         windowManager = (WindowManager) this.context.getApplicationContext()
                 .getSystemService("window");
      }
      layoutParams = new LayoutParams();
      // Window type 2002 is TYPE_PHONE, a system window drawn over other apps. Flags 56 combine
      // NOT_FOCUSABLE, NOT_TOUCHABLE and NOT_TOUCH_MODAL, so the hint never takes input from the
      // screen below. Width and height -2 mean WRAP_CONTENT.
      layoutParams.type = 2002;
      layoutParams.format = 1;
      layoutParams.flags = 56;
      layoutParams.width = -2;
      layoutParams.height = -2;
      layoutParams.x = 0;
      layoutParams.y = 0;
      // addView is made before overlayShown is set, so if it throws, the flag stays false and no
      // later removal is tried.
      windowManager.addView(this.textView, layoutParams);
      this.overlayShown = true;
   }

   private void showStatusHint(boolean enabled) {
      this.textView = new TextView(this.context.getApplicationContext());
      this.textView.setTextColor(this.context.getResources().getColor(R.color.f3));
      this.textView.setGravity(17);
      this.textView.setTextSize(14.0F);
      if (windowManager == null) {
         windowManager = (WindowManager) this.context.getApplicationContext()
                 .getSystemService("window");
      }
      layoutParams = new LayoutParams();
      layoutParams.type = 2002;
      layoutParams.format = 1;
      layoutParams.flags = 56;
      layoutParams.width = -2;
      layoutParams.height = -2;
      // When AppIconLoader reports itself available, that text wins whatever the enabled argument
      // is. Only otherwise does enabled pick between the two status texts, used by codes 900 and
      // 901.
      if (AppIconLoader.isAvailable()) {
         this.textView.setText(R.string.in);
      } else {
         if (enabled) {
            this.textView.setText(R.string.im);
         } else {
            this.textView.setText(R.string.io);
         }
      }
      this.textView.setBackgroundResource(R.drawable.cx);
      this.textView.setPadding(DensityUtil.dpToPx(this.context, 16), 0, DensityUtil.dpToPx(this.context, 16), 0);
      layoutParams.x = 0;
      layoutParams.y = 0;
      windowManager.addView(this.textView, layoutParams);
      this.overlayShown = true;
   }

   private boolean isSettingsForeground() {
      // Above API 19 the top task is not read at all and the method always answers true. That
      // makes the wait in onEventAsync end after one sleep and the 400 loop run to its retry
      // limit.
      if (Build.VERSION.SDK_INT > 19) {
         return true;
      }
      String classname = ((ActivityManager) this.context.getSystemService("activity"))
              .getRunningTasks(1).get(0).topActivity.getClassName();
      // Only this one settings activity class counts as the foreground settings screen; any other
      // top activity yields false.
      return "com.android.settings.applications.InstalledAppDetails".equals(classname);
   }

   private void showCleanHint() {
      // Uses the stored context directly, which is already the application context, so it matches
      // the other show methods.
      this.textView = new TextView(this.context);
      this.textView.setText(R.string.ik);
      this.textView.setBackgroundResource(R.drawable.cx);
      this.textView.setTextColor(this.context.getResources().getColor(R.color.f3));
      this.textView.setPadding(DensityUtil.dpToPx(this.context, 16), 0, DensityUtil.dpToPx(this.context, 16), 0);
      this.textView.setGravity(17);
      this.textView.setTextSize(14.0F);
      if (windowManager == null) {
         windowManager = (WindowManager) this.context.getApplicationContext()
                 .getSystemService("window");
      }
      layoutParams = new LayoutParams();
      layoutParams.type = 2002;
      layoutParams.format = 1;
      layoutParams.flags = 56;
      layoutParams.width = -2;
      layoutParams.height = -2;
      layoutParams.x = 0;
      layoutParams.y = 0;
      windowManager.addView(this.textView, layoutParams);
      this.overlayShown = true;
   }

   private void showStopHint() {
      this.textView = new TextView(this.context.getApplicationContext());
      this.textView.setText(R.string.ip);
      this.textView.setBackgroundResource(R.drawable.cx);
      this.textView.setTextColor(this.context.getResources().getColor(R.color.f3));
      this.textView.setGravity(17);
      this.textView.setTextSize(14.0F);
      this.textView.setPadding(DensityUtil.dpToPx(this.context, 16), 0, DensityUtil.dpToPx(this.context, 16), 0);
      if (windowManager == null) {
         windowManager = (WindowManager) this.context.getApplicationContext()
                 .getSystemService("window");
      }
      layoutParams = new LayoutParams();
      layoutParams.type = 2002;
      layoutParams.format = 1;
      layoutParams.flags = 56;
      layoutParams.width = -2;
      layoutParams.height = -2;
      layoutParams.x = 0;
      layoutParams.y = 0;
      windowManager.addView(this.textView, layoutParams);
      this.overlayShown = true;
   }

   private void showAlertHint() {
      this.textView = new TextView(this.context.getApplicationContext());
      this.textView.setText(R.string.ih);
      this.textView.setBackgroundResource(R.drawable.cx);
      this.textView.setTextColor(this.context.getResources().getColor(R.color.f3));
      this.textView.setGravity(17);
      this.textView.setTextSize(14.0F);
      this.textView.setPadding(DensityUtil.dpToPx(this.context, 16), 0, DensityUtil.dpToPx(this.context, 16), 0);
      if (windowManager == null) {
         windowManager = (WindowManager) this.context.getApplicationContext()
                 .getSystemService("window");
      }
      layoutParams = new LayoutParams();
      layoutParams.type = 2002;
      layoutParams.format = 1;
      layoutParams.flags = 56;
      layoutParams.width = -2;
      layoutParams.height = -2;
      layoutParams.x = 0;
      layoutParams.y = 0;
      windowManager.addView(this.textView, layoutParams);
      this.overlayShown = true;
   }

   private void showDoneHint() {
      this.textView = new TextView(this.context.getApplicationContext());
      this.textView.setTextColor(this.context.getResources().getColor(R.color.f3));
      this.textView.setGravity(17);
      this.textView.setTextSize(14.0F);
      if (windowManager == null) {
         windowManager = (WindowManager) this.context.getApplicationContext()
                 .getSystemService("window");
      }
      layoutParams = new LayoutParams();
      layoutParams.type = 2002;
      layoutParams.format = 1;
      layoutParams.flags = 56;
      layoutParams.width = -2;
      layoutParams.height = -2;
      this.textView.setText(R.string.il);
      this.textView.setBackgroundResource(R.drawable.cx);
      this.textView.setPadding(DensityUtil.dpToPx(this.context, 16), 0, DensityUtil.dpToPx(this.context, 16), 0);
      layoutParams.x = 0;
      layoutParams.y = 0;
      windowManager.addView(this.textView, layoutParams);
      this.overlayShown = true;
   }

   private void showWarningHint() {
      this.textView = new TextView(this.context.getApplicationContext());
      this.textView.setTextColor(this.context.getResources().getColor(R.color.f3));
      this.textView.setGravity(17);
      this.textView.setTextSize(14.0F);
      if (windowManager == null) {
         windowManager = (WindowManager) this.context.getApplicationContext()
                 .getSystemService("window");
      }
      layoutParams = new LayoutParams();
      layoutParams.type = 2002;
      layoutParams.format = 1;
      layoutParams.flags = 56;
      layoutParams.width = -2;
      layoutParams.height = -2;
      this.textView.setText(R.string.ir);
      this.textView.setBackgroundResource(R.drawable.cx);
      this.textView.setPadding(DensityUtil.dpToPx(this.context, 16), 0, DensityUtil.dpToPx(this.context, 16), 0);
      layoutParams.x = 0;
      layoutParams.y = 0;
      windowManager.addView(this.textView, layoutParams);
      this.overlayShown = true;
   }

   /**
    * EventBus runs this on a background thread, so the one-second sleeps never block the UI. The
    * do-while always sleeps at least once before the first foreground check.
    */
   public void onEventAsync(CountHolder holder) {
      // Wait until the settings screen is on top before showing the hint
      do {
         try {
            Thread.sleep(1000);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      } while (!isSettingsForeground());
      Message msg = Message.obtain();
      msg.obj = Boolean.valueOf(true);
      // Counts 1 to 10 map to codes 200 to 1200; for example, 6 gives 900, the enabled status
      // hint. Any other count leaves what at 0, which matches no case, so nothing is shown.
      if (holder.getCount() == 1) {
         msg.what = 200;
      } else {
         if (holder.getCount() == 2) {
            msg.what = 300;
         } else {
            if (holder.getCount() == 3) {
               msg.what = 600;
            } else {
               if (holder.getCount() == 4) {
                  msg.what = 700;
               } else {
                  if (holder.getCount() == 5) {
                     msg.what = 800;
                  } else {
                     if (holder.getCount() == 6) {
                        msg.what = 900;
                     } else {
                        if (holder.getCount() == 7) {
                           msg.what = 901;
                        } else {
                           if (holder.getCount() == 8) {
                              msg.what = 1000;
                           } else {
                              if (holder.getCount() == 9) {
                                 msg.what = 1100;
                              } else {
                                 if (holder.getCount() == 10) {
                                    msg.what = 1200;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      // Hands off to the handler's looper thread, because the window must be changed on that
      // thread and not on the EventBus thread.
      handler.sendMessage(msg);
   }

   /**
    * Any PackageActionFinishedEvent requests dismissal through message 500.
    */
   public final void onEventAsync(PackageActionFinishedEvent event) {
      Message msg = Message.obtain();
      msg.what = 500;
      handler.sendMessage(msg);
   }
}
