/*
 * Shows a full-screen lock overlay through the window manager and checks a PIN or a drawn pattern
 * against LockSettings before letting the user through. Each start command either builds the
 * overlay with showLockView or, for the hide action, tears it down with finishLock. showLockView
 * inflates the layout, picks the PIN or pattern input, loads a native ad and creates a camera
 * controller on a background thread. Wrong entries pass from checkPassword or checkPattern to
 * onWrongAttempt, which counts them in static state, opens the camera on the first, takes a
 * picture on the third and shows a countdown overlay after that. Correct entries go through
 * onUnlocked and handleUnlock, and finishLock resets the counter, removes the views and stops the
 * service.
 */
package com.cyterex.clean.locker.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.cyterex.clean.AdConfig;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.NativeAdLoader;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.SplashActivity;
import com.cyterex.clean.broadcast.HomeReceiver;
import com.cyterex.clean.locker.LockSettings;
import com.cyterex.clean.locker.camera.CameraManager2;
import com.cyterex.clean.locker.camera.PictureSaver;
import com.cyterex.clean.locker.list.AppLockManager;
import com.cyterex.clean.locker.list.DeviceUtils;
import com.cyterex.clean.locker.view.PasswordDotText;
import com.cyterex.clean.locker.view.PasswordInputListener;
import com.cyterex.clean.locker.view.PasswordView;
import com.cyterex.clean.locker.view.PatternView;
import com.cyterex.clean.view.dialog.LockReminderDialog;
import com.cyterex.util.AppIconLoader;
import com.cyterex.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class LockService extends Service implements View.OnKeyListener{
    private static String className = LockService.class.getName();
    /**
     * Action for lock requests that compare input. Both checkPassword and checkPattern only run
     * when the current action equals this value, so any other non-hide action shows the view
     * without checking input.
     */
    public static String actionCompare = (className + ".action.compare");
    /**
     * Read twice in onStartCommand and showLockView: once as the package to lock and once as
     * callerPackage, which gates the camera and countdown logic.
     */
    public static String extraTargetPackage = (className + ".extra.target_packagename");
    public static String extraHomePressed = (className + ".extra.home_pressed");
    public static String extraTargetSwitch = (className + ".extra.target_switchname");
    /**
     * When present, carries a serialized LockSettings that is used instead of building new
     * LockSettings(this).
     */
    private static String extraOptions = (className + ".extra.options");
    private static String actionHide = (className + ".action.hide");
    /**
     * Static, so one receiver is shared. registerHomeReceiver only registers while this is null,
     * and finishLock unregisters it and sets it back to null.
     */
    private static HomeReceiver homeReceiver = null;
    /**
     * Wrong attempts since the last reset. It is static, so it outlives a single service instance.
     * finishLock sets it to 0, and so does onWrongAttempt when the lock came from this app.
     */
    private static int lockState = 0;
    public static boolean isSessionActive = false;
    /**
     * Set on the third wrong attempt. onUnlocked reads it to decide whether to start
     * ResentService.
     */
    private static boolean remindLocked = false;
    /**
     * Set together with remindLocked. finishLock only reports the wrong count to ResentService
     * when this is true and at least three attempts were made.
     */
    private static boolean resentAllowed = false;


    public static void setSessionActive(boolean isSessionActive) {
        LockService.isSessionActive = isSessionActive;
    }

    /**
     * The null check keeps repeated lock requests from registering a second receiver until
     * finishLock unregisters the first one. The filter listens for the broadcast the system sends
     * when system dialogs close.
     */
    public static void registerHomeReceiver(Context context) {
        if (homeReceiver == null) {
            homeReceiver = new HomeReceiver();
            context.registerReceiver(homeReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        }
    }

    public static int getLockState() {
        return lockState;
    }

    /**
     * Scales f2 with TypedValue.applyDimension using the display metrics of the given resources.
     * fillNativeAd uses it for the 24 by 24 AdChoices icon.
     */
    public static int dpToPx(float f2, Resources resources) {
        return (int) TypedValue.applyDimension(1, f2, resources.getDisplayMetrics());
    }

    /**
     * Builds the intent that onStartCommand turns into a compare lock screen for packageName.
     * Because the same extra becomes callerPackage, onWrongAttempt escalates unless packageName is
     * this app.
     */
    public static Intent createCompareIntent(Context context, String packageName) {
        Intent intent = new Intent(context, LockService.class);
        intent.setAction(actionCompare);
        intent.putExtra(extraTargetPackage, packageName);
        return intent;
    }

    // region View fields
    private View rootView;
    private RelativeLayout contentLayout;
    private WindowManager windowManager;
    private ImageView backgroundView;
    private ImageView lockBackground;
    private TextView hintText;
    private TextView appNameText;
    private ImageView appIconView;
    private ViewGroup lockContainer;
    private RelativeLayout overlayLayout;
    private LinearLayout menuLayout;
    private TextView openAppButton;
    private LinearLayout inputLayout;
    private RelativeLayout adLayout;
    private PasswordDotText passwordDots;
    private PasswordView passwordView;
    private PatternView patternView;
    private View countdownView;
    private LinearLayout dotsContainer;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Countdown overlays added by onWrongAttempt. Tapping any countdown's close control removes
     * every view listed here and then empties the list.
     */
    private List<View> overlayViews = new ArrayList<>();
    // endregion

    // region Logic fields
    private Intent launchIntent;
    private String targetPackage;
    private String action;
    private LockSettings lockSettings;
    /**
     * Package from the latest start intent. A null value, or this app's own package, switches off
     * the camera, countdown and resent logic.
     */
    private String callerPackage = "";

    /**
     * Set when the binding made in showLockView connects. finishLock only checks it against null.
     */
    private AppLockService boundService;

    /**
     * Entrance animation. It is non-null only while viewState is ENTERING, and both onEntranceDone
     * and showLockView clear it.
     */
    private Animation transitionAnimation;
    private String appLabel;
    private Drawable appIcon;

    private NativeAdLoader adLoader = null;

    /**
     * Tracks whether rootView is attached. ENTERING covers the entrance animation, ACTIVE follows
     * it, and REMOVED means no view is attached. showLockView and finishLock only call removeView
     * when the state is not REMOVED.
     */
    private static final int STATE_ENTERING = 1;
    private static final int STATE_ACTIVE = 2;
    private static final int STATE_REMOVED = 4;
    private int viewState = STATE_REMOVED;

    /**
     * showLockView only binds to AppLockService from DEFAULT. onDestroy unbinds whenever the state
     * differs from DEFAULT, then returns it to DEFAULT.
     */
    private static final int BIND_DEFAULT = 1;
    private static final int BIND_BOUND = 2;
    private static final int BIND_UNBINDING = 4;
    private int bindState = BIND_DEFAULT;

    /**
     * Created on a background thread in showLockView and read on the main thread, hence volatile.
     * The creation and the release in finishLock both synchronize on this service.
     */
    private volatile CameraManager2 overlayController;
    // endregion

    public static void sendHide(Context context) {
        // Sends the hide request through onStartCommand, which calls finishLock(true) for this
        // action instead of showing the view.
        Intent hideIntent = new Intent(context, LockService.class);
        hideIntent.setAction(actionHide);
        context.startService(hideIntent);
    }

    /**
     * Looks up the lock views from a freshly inflated root and wires their clicks. It must run
     * after rootView is inflated and before showLockView uses hintText, lockContainer and the
     * other fields it fills. Making the root focusable with this service as key listener is what
     * lets onKey see the back key.
     */
    private View setupViews(View view) {
        this.windowManager = (WindowManager) this.getApplicationContext().getSystemService("window");
        LayoutInflater.from(this);
        this.setTheme(R.style.ei);
        this.contentLayout = (RelativeLayout) view.findViewById(R.id.k5);
        this.backgroundView = (ImageView) view.findViewById(R.id.k8);
        this.lockBackground = (ImageView) view.findViewById(R.id.k7);
        view.setOnKeyListener(this);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        this.hintText = (TextView) view.findViewById(R.id.kl);
        this.appNameText = (TextView) view.findViewById(R.id.km);
        this.appIconView = (ImageView) view.findViewById(R.id.kk);
        this.lockContainer = (ViewGroup) view.findViewById(R.id.di);
        this.overlayLayout = (RelativeLayout) view.findViewById(R.id.kr);
        this.menuLayout = (LinearLayout) view.findViewById(R.id.kf);
        this.openAppButton = (TextView) view.findViewById(R.id.kt);
        this.inputLayout = (LinearLayout) view.findViewById(R.id.kj);
        // Tapping the overlay hides it, and the menu below toggles it.
        this.overlayLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                overlayLayout.setVisibility(View.GONE);
            }
        });
        this.menuLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                final RelativeLayout layout = overlayLayout;
                // The overlay is shown when it is hidden or gone, and hidden when it is visible.
                if (LockService.this.overlayLayout.getVisibility() != 0) {
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }
            }
        });
        this.openAppButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clicked) {
                // Opens the splash screen marked as coming from the lock view. The lock is hidden
                // 200 ms later through sendHide, so the service stops after the activity has been
                // started.
                Intent splashIntent = new Intent(LockService.this, SplashActivity.class);
                splashIntent.setFlags(335544320);
                splashIntent.putExtra("fromlockview", true);
                LockService.this.startActivity(splashIntent);
                (new Handler()).postDelayed(new Runnable() {
                    public final void run() {
                        LockService.sendHide(LockService.this);
                    }
                }, 200L);
            }
        });
        this.setupAds(view);
        return view;
    }

    /**
     * Inflates the ad template and loads an ad sized to the screen. A loaded ad replaces the input
     * layout, and if every source fails the input layout comes back. The old loader is destroyed
     * first, so a rebuild from onConfigurationChanged does not leave two loaders running.
     * Exceptions are only printed, so the lock still works without an ad.
     */
    private void setupAds(View view) {
        int j;
        try {
            adLayout = (RelativeLayout) view.findViewById(R.id.kh);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            if (inflater != null) {
                final LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.d6, null);

                if (adLoader != null) {
                    adLoader.destroy();
                }
                adLoader = new NativeAdLoader(this, new NativeAdLoader.NativeAdCallback() {
                    @Override
                    public void onLoaded(NativeAd fbAd, NativeExpressAdView banner) {
                        try {
                            // The Facebook native ad is used before the AdMob banner. Both
                            // branches copy the app icon and label into ka and kb, show k_ and
                            // hide kc and kd, so the input layout stays gone while an ad is shown.
                            if (fbAd != null) {
                                fillNativeAd(LockService.this, fbAd, adView, adLayout);
                                adLayout.removeAllViews();
                                adLayout.addView(adView);
                                adLayout.setVisibility(View.VISIBLE);
                                inputLayout.setVisibility(View.GONE);
                                TextView labelView = (TextView) rootView.findViewById(R.id.kb);
                                DeviceUtils.setBackground(rootView.findViewById(R.id.ka), appIcon);
                                labelView.setText(appLabel);
                                rootView.findViewById(R.id.k_).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.kc).setVisibility(View.GONE);
                                rootView.findViewById(R.id.kd).setVisibility(View.GONE);

                                Analytics.getInstance().logNormalEvent("AppLockAd_FBImpression");
                            } else if (banner != null) {
                                adLayout.removeAllViews();
                                adLayout.addView(banner);
                                adLayout.setVisibility(View.VISIBLE);
                                inputLayout.setVisibility(View.GONE);
                                TextView bannerLabelView = (TextView) rootView.findViewById(R.id.kb);
                                DeviceUtils.setBackground(rootView.findViewById(R.id.ka), appIcon);
                                bannerLabelView.setText(appLabel);
                                rootView.findViewById(R.id.k_).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.kc).setVisibility(View.GONE);
                                rootView.findViewById(R.id.kd).setVisibility(View.GONE);

                                Analytics.getInstance().logNormalEvent("AppLockAd_AMImpression");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAllFailed() {
                        // Whenever no ad could be loaded, the ad is hidden and the input layout
                        // shown again.
                        adLayout.setVisibility(View.GONE);
                        inputLayout.setVisibility(View.VISIBLE);
                    }
                });
                WindowManager goalManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dMetrics = new DisplayMetrics();
                goalManager.getDefaultDisplay().getMetrics(dMetrics);

                // Ad width in dp: screen width minus margins, at least 280
                int i = DensityUtil.pxToDp(this, dMetrics.widthPixels) - 16;
                // With a 360 dp wide screen, i is 344 and the ad asks for 344 by 80. With a 270 dp
                // screen, i is 254, which is below 280, so the request uses 280.
                if (i >= 280) {
                    j = i;
                } else {
                    j = 280;
                }
                adLoader.load(AdConfig.getFacebookAlNativeId(), AdConfig.getAdMobAlNativeId(), j, 80, "AppLockAd");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLockState(int state) {
        lockState = state;
    }

    public static boolean isResentAllowed() {
        return resentAllowed;
    }

    public static void setResentAllowed(boolean allowed) {
        resentAllowed = allowed;
    }

    public static boolean isRemindLocked() {
        return remindLocked;
    }

    public static void setRemindLocked(boolean locked) {
        remindLocked = locked;
    }



    /**
     * Echoes the typed digits in the dots view.
     */
    void showPassword(String password) {
        this.passwordDots.setText(password);
    }

    /**
     * Caps the input at 8 characters: "123456789" becomes "12345678". The dots are then refreshed
     * from the possibly shortened value. Delete, long delete and the end of the wrong-attempt
     * animation all call this.
     */
    void resetPasswordInput() {
        String password = this.passwordView.getPassword();
        if (password.length() >= 8) {
            this.passwordView.setPassword(password.substring(0, 8));
        }
        showPassword(this.passwordView.getPassword());
    }

    /**
     * A match with lockSettings.password unlocks at once. Otherwise the input counts as wrong when
     * force is set (the confirm key) or once it is at least as long as the stored password. With
     * "1234" stored, "12" waits silently and "1235" fails. The error colour is set at once, the
     * shake is posted to the main-looper handler from a thread, and onWrongAttempt then updates
     * the counter.
     */
    private void checkPassword(boolean force) {
        String password = this.passwordView.getPassword();
        if (password.equals(this.lockSettings.password)) {
            this.onUnlocked();
            this.handleUnlock();
        } else if (force || password.length() >= this.lockSettings.password.length()) {
            this.passwordDots.setTextColor(this.getResources().getColor(R.color.cw));
            (new Thread(new Runnable() {
                public final void run() {
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = LockService.this.inputLayout;
                    LockService.this.handler.sendMessage(msg);
                }
            })).start();
            this.onWrongAttempt();
        }
    }

    // region Custom methods
    // Shakes the given view (or the ad title area when it is hidden) after a wrong attempt
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 11:
                    View objv = (View) msg.obj;
                    if (objv.getVisibility() == View.VISIBLE) {
                        playWrongAnimation(objv);
                    } else {
                        View v2 = rootView.findViewById(R.id.k_);
                        if (v2.getVisibility() == View.VISIBLE) {
                            playWrongAnimation(v2);
                        }
                    }
                    break;
            }

        }
    };

    /**
     * Does nothing without overlay permission on API 23 and above. Each call rebuilds the whole
     * overlay. A pending entrance animation is cancelled with its listener removed, so it cannot
     * call onEntranceDone for the old view. Any attached root view is removed before a new one is
     * inflated. Called from onStartCommand and onConfigurationChanged.
     */
    private void showLockView() {
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)) {
            if (viewState == 3 || viewState == STATE_ENTERING) {
                if (viewState == STATE_ENTERING) {
                    transitionAnimation.setAnimationListener(null);
                    transitionAnimation.cancel();
                    transitionAnimation = null;
                }
            }

            if (viewState != STATE_REMOVED) {
                try {
                    windowManager.removeView(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Full-screen overlay parameters with a fixed orientation. onWrongAttempt reuses the
            // same object for its countdown views.
            layoutParams = new WindowManager.LayoutParams(
                    -1,
                    -1,
                    2002,
                    394272,
                    -3);
            layoutParams.screenOrientation = 1;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            rootView = LayoutInflater.from(this).inflate(R.layout.as, null);
            windowManager.addView(rootView, layoutParams);

            // The action, target and settings only change when the launch intent carries an
            // action. Otherwise the values from an earlier call stay in use, and lockSettings must
            // already have been set by then.
            if (launchIntent != null) {
                action = launchIntent.getAction();
                if (action != null) {
                    targetPackage = launchIntent.getStringExtra(extraTargetPackage);

                    // No binding when the target is this app. The bindState guard makes later
                    // rebuilds reuse the existing binding.
                    if (!getPackageName().equals(targetPackage)) {
                        Intent boundIntent = new Intent(this, AppLockService.class);

                        if (bindState == BIND_DEFAULT) {
                            bindState = BIND_BOUND;
                            bindService(boundIntent, serviceConnection, 0);
                        }
                    }

                    if (launchIntent.hasExtra(extraOptions)) {
                        lockSettings = (LockSettings) launchIntent.getSerializableExtra(extraOptions);
                    } else {
                        lockSettings = new LockSettings(this);
                    }
                }
            }

            setupViews(rootView);

            backgroundView.setBackgroundColor(getResources().getColor(R.color.by));
            // Type 1 builds the PIN input, with dots above the keypad, and type 2 builds the
            // pattern input. Each branch sets the other input's field to null, so
            // playWrongAnimation and the checks rely on lockType matching the built input.
            if (lockSettings.lockType == 1) {
                lockContainer.removeAllViews();
                patternView = null;
                LayoutInflater inflater = LayoutInflater.from(this);
                dotsContainer = (LinearLayout) inflater.inflate(R.layout.g4, null);
                passwordDots = (PasswordDotText) dotsContainer.findViewById(R.id.a5m);
                dotsContainer.setVisibility(View.VISIBLE);
                passwordDots.setVisibility(View.VISIBLE);
                lockContainer.addView(dotsContainer);

                passwordView = (PasswordView) inflater.inflate(R.layout.g3, null);
                lockContainer.addView(passwordView);
                passwordView.setListener(new PasswordInputListener() {
                    @Override
                    public void onInputStarted() {
                    }

                    @Override
                    public void onConfirm() {
                        // Confirm forces a check even for short input, while onInputChanged only
                        // fails input once it reaches full length.
                        if (actionCompare.equals(action)) {
                            checkPassword(true);
                        }
                    }

                    @Override
                    public void onConfirmLong() {
                    }

                    @Override
                    public void onDelete() {
                        resetPasswordInput();
                    }

                    @Override
                    public void onDeleteLong() {
                        resetPasswordInput();
                    }

                    @Override
                    public void onInputChanged(String password) {
                        // The password is at most 8 digits long
                        if (password.length() > 8) {
                            password = password.substring(0, 8);
                            passwordView.setPassword(password);
                        }
                        showPassword(password);
                        if (actionCompare.equals(action)) {
                            checkPassword(false);
                        }
                    }
                });
                passwordView.setTactileFeedbackEnabled(lockSettings.vibrate);
                passwordView.setSwitchButtons(lockSettings.swapButtons);
                passwordView.setVisibility(View.VISIBLE);
                lockSettings.lockType = 1;

            } else if (lockSettings.lockType == 2) {
                lockContainer.removeAllViews();
                passwordView = null;
                LayoutInflater.from(this).inflate(R.layout.g5, lockContainer, true);
                patternView = (PatternView) lockContainer.findViewById(R.id.a5n);
                // A pattern is checked only when it is complete. Starting a new one cancels any
                // pending delayed clear from a wrong attempt and resets the display mode.
                patternView.setOnPatternListener(new PatternView.OnPatternListener() {
                    @Override
                    public void onPatternDetected(List<PatternView.Cell> pattern) {
                        if (action != null && actionCompare.equals(action)) {
                            checkPattern();
                        }
                    }

                    @Override
                    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
                    }

                    @Override
                    public void onPatternCleared() {
                    }

                    @Override
                    public void onPatternStart() {
                        patternView.cancelClearPattern();
                        patternView.setDisplayMode(PatternView.DisplayMode.Correct);
                    }
                });
                patternView.setSize(lockSettings.patternSize);
                patternView.setTactileFeedbackEnabled(lockSettings.vibrate);
                patternView.setInStealthMode(lockSettings.stealthMode);
                patternView.setInErrorStealthMode(lockSettings.errorStealthMode);
                patternView.enableInput();
                patternView.setVisibility(View.VISIBLE);
                lockSettings.lockType = 2;

            }

            // For compare requests, the target app's icon and label replace the hint. They are
            // also kept in appIcon and appLabel for the ad callback. If the package has no
            // ApplicationInfo, both views stay empty.
            if (actionCompare.equals(action)) {
                appIconView.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
                appNameText.setVisibility(View.VISIBLE);

                ApplicationInfo appInfo = DeviceUtils.getAppInfo(targetPackage, this);
                if (appInfo != null) {
                    try {
                        appLabel = appInfo.loadLabel(getPackageManager()).toString();
                        appIcon = appInfo.loadIcon(getPackageManager());
                        DeviceUtils.setBackground(appIconView, appIcon);
                        appNameText.setText(appLabel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    launchIntent.getStringExtra(extraTargetSwitch);
                }
            }

            backgroundView.setImageBitmap(null);
            lockBackground.setImageBitmap(null);

            // With no animation resource or a zero duration, the view becomes ACTIVE at once.
            // Otherwise it becomes ACTIVE when the animation ends.
            viewState = STATE_ENTERING;

            if (lockSettings.animationRes == 0 || lockSettings.animationDuration == 0) {
                onEntranceDone();
            } else {
                transitionAnimation = AnimationUtils.loadAnimation(this, lockSettings.animationRes);
                transitionAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onEntranceDone();
                    }
                });
                transitionAnimation.setDuration(lockSettings.animationDuration);
                transitionAnimation.setFillEnabled(true);
                contentLayout.startAnimation(transitionAnimation);
            }
            AppIconLoader.init((ApplicationEx) getApplication());
            // Builds the camera controller off the main thread, under the same lock finishLock
            // uses. Any previous controller is released first, so rebuilds never hold two. The
            // controller gets rootView and launchIntent as they are at this moment.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (LockService.this) {
                        if (overlayController != null) {
                            overlayController.release();
                        }
                        overlayController = new CameraManager2(LockService.this, rootView, launchIntent);
                    }
                }
            }).start();
            Analytics.getInstance().logCountEvent(getClass().getSimpleName());
        }
    }
    /**
     * A match unlocks. In error stealth mode, a wrong pattern only shows a toast and clears, with
     * no shake and no onWrongAttempt, so it never leads to the camera or the countdown. Otherwise
     * the handling matches the PIN path.
     */
    private void checkPattern() {
        String pattern = this.patternView.getPatternString();
        if (pattern != null && pattern.equals(this.lockSettings.pattern)) {
            this.onUnlocked();
            this.handleUnlock();
        } else if (this.lockSettings.errorStealthMode) {
            Toast.makeText(this, R.string.l8, 0).show();
            this.patternView.clearPattern();
        } else {
            (new Thread(new Runnable() {
                public final void run() {
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = LockService.this.inputLayout;
                    LockService.this.handler.sendMessage(msg);
                }
            })).start();
            this.onWrongAttempt();
        }
    }
    /**
     * Plays R.anim.a2 on v1 and resets the input only when it ends. A pattern is shown as wrong,
     * then cleared after 600 ms. For a PIN, the dot colour is restored, the password cleared and
     * the dots refreshed.
     */
    private void playWrongAnimation(View v1) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.a2);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationStart(Animation anim) {
            }

            public final void onAnimationRepeat(Animation anim) {
            }

            public final void onAnimationEnd(Animation anim) {
                anim.reset();
                if(LockService.this.lockSettings.lockType == 2) {
                    LockService.this.patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                    LockService.this.patternView.clearPatternDelayed(600L);
                } else {
                    LockService.this.passwordDots.setTextColor(LockService.this.getResources().getColor(R.color.eq));
                    LockService.this.passwordView.clearPassword();
                    LockService.this.resetPasswordInput();
                }

            }
        });
        v1.startAnimation(animation);
    }
    /**
     * Releases the camera first. ResentService is started, with the session marked active, only
     * when a picture file name is recorded, a selfie is stored, the third wrong attempt has set
     * remindLocked, and the lock came from another app.
     */
    private void onUnlocked() {
        if (this.overlayController != null) {
            this.overlayController.release();
        }
        if(!"".equals(PictureSaver.getLastFileName()) && PictureSaver.getLastFileName() != null) {
            SelfieStore selfieStore = new SelfieStore(this.getSharedPreferences("com.cyterex.clean.current.selfie.list", 0));
            if(selfieStore.getSelfies().length > 0 && isRemindLocked() && this.callerPackage != null && !this.callerPackage.equals(this.getPackageName())) {
                LockService.setSessionActive(true);
                this.startService(new Intent(this, ResentService.class));
            }
        }

    }
    /**
     * For another app's package, records the package under R.string.a02. The reminder dialog is
     * shown when the R.string.zz setting is on (default R.bool.f) and "remind_lock_dialog" is
     * still false, and finishLock is not called on that path. Otherwise the lock finishes as
     * unlocked. When the target is null or this app, the current time is stored under R.string.a05
     * and applied before finishing.
     */
    private void handleUnlock() {
        if (this.targetPackage != null && !this.targetPackage.equals(this.getPackageName())) {
            new AppLockManager(this).put(R.string.a02, this.targetPackage);
            boolean remindEnabled = new AppLockManager(this).getBoolean(R.string.zz, R.bool.f);
            boolean dialogShown = ApplicationEx.getPrefs().getBoolean("remind_lock_dialog", false);
            if (remindEnabled && !dialogShown) {
                LockReminderDialog dialog = new LockReminderDialog(this, R.style.ex);
                dialog.getWindow().setType(2003);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                finishLock(true);
            }
        } else {
            long now = System.currentTimeMillis();
            AppLockManager manager = new AppLockManager(this);
            manager.put(R.string.a05, Long.valueOf(now));
            manager.apply();
            finishLock(true);
        }
    }

    @TargetApi(21)
    private String getUsageStatsTopPackage() {
        String packageName = null;
        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService("usagestats");
            long now = System.currentTimeMillis();
            List<UsageStats> stats = usageStatsManager.queryUsageStats(4, now - 200000L, now);
            if (stats != null) {
                SortedMap<Long, UsageStats> byLastUsed = new TreeMap<>();
                for (UsageStats usage : stats) {
                    byLastUsed.put(usage.getLastTimeUsed(), usage);
                }
                if (!byLastUsed.isEmpty()) {
                    packageName = byLastUsed.get(byLastUsed.lastKey()).getPackageName();
                }
            } else {
                packageName = null;
            }
        } catch (Exception e) {
        }
        return packageName;
    }

    /**
     * Uses the top running task below API 21 and usage stats from 21 on, returning null on
     * failure. finishLock uses the result to decide whether to send the user home.
     */
    private String getForegroundPackage() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService("activity");
            if (Build.VERSION.SDK_INT < 21) {
                String packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                if (packageName != null && packageName != "") {
                    return packageName;
                }
            } else if (Build.VERSION.SDK_INT >= 21) {
                try {
                    return getUsageStatsTopPackage();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void onEntranceDone() {
        viewState = STATE_ACTIVE;
        transitionAnimation = null;
    }

    /**
     * Escalates only for locks started from another app; otherwise the counter is reset, so
     * nothing escalates. Attempt 1 opens the camera and attempt 3 takes a picture, each on its own
     * thread, and attempt 2 adds nothing. From attempt 4 on, each wrong entry adds another
     * countdown overlay over the lock view.
     */
    private void onWrongAttempt() {
        incrementLockState();
        int attempts = getLockState();
        if (this.callerPackage != null && !this.callerPackage.equals(this.getPackageName())) {
            if (attempts == 1 && this.overlayController != null) {
                (new Thread(new Runnable() {
                    public final void run() {
                        LockService.this.overlayController.openCamera();
                    }
                })).start();
            } else if (attempts == 3 && this.overlayController != null) {
                (new Thread(new Runnable() {
                    public final void run() {
                        LockService.this.overlayController.takePicture();
                    }
                })).start();
                setRemindLocked(true);
                setResentAllowed(true);
            } else if (attempts > 3) {
                // Block input for 5 seconds per extra attempt, at most 15 seconds
                this.countdownView = LayoutInflater.from(this).inflate(R.layout.ei, null);
                final TextView countdownText = (TextView)this.countdownView.findViewById(R.id.su);
                this.countdownView.findViewById(R.id.a12).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View clicked) {
                        for (View overlay : LockService.this.overlayViews) {
                            try {
                                LockService.this.windowManager.removeView(overlay);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        LockService.this.overlayViews.clear();
                    }
                });
                this.windowManager.addView(this.countdownView, this.layoutParams);
                this.overlayViews.add(this.countdownView);
                final View shownView = this.countdownView;
                int extraAttempts = attempts - 3;
                // Four attempts give 5000 ms and five give 10000 ms. Six give 15000 ms, and seven
                // would give 20000 ms, which the timer caps at 15000 ms.
                long duration = extraAttempts * 5000;
                (new CountDownTimer(duration > 15000L ? 15000L : duration, 1000L) {
                    public final void onTick(long millisUntilFinished) {
                        countdownText.setText(LockService.this.getString(R.string.h6, Long.valueOf(millisUntilFinished / 1000L)));
                    }

                    // Removes only its own view, which stays listed in overlayViews.
                    public final void onFinish() {
                        if(LockService.this.overlayViews != null) {
                            try {
                                LockService.this.windowManager.removeView(shownView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }).start();
            }
        } else {
            setLockState(0);
        }

    }

    /**
     * Fills the ad's texts and sizes the media view to the screen width minus 64 dp, keeping the
     * cover's aspect ratio, capped at a third of the screen height. On a 1080 by 1920 px screen
     * where 64 dp is 192 px, the width is 888. A 1200 by 628 cover gives 464, which is under the
     * 640 cap. The view is then registered for clicks, and the AdChoices icon is added to rlv.
     */
    public void fillNativeAd(Context ctx, NativeAd mNativeAd, View adView, RelativeLayout rlv) {
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.w1);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.w2);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.w5);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.w3);
        sponsoredLabel.setText(mNativeAd.getAdBody());
        NativeAd.Image adIcon = mNativeAd.getAdCoverImage();

        // Setting the Text.
        nativeAdTitle.setText(mNativeAd.getAdTitle());
        nativeAdBody.setText(mNativeAd.getAdCallToAction());
        nativeAdBody.setVisibility(View.VISIBLE);

        int w = adIcon.getWidth();
        int h = adIcon.getHeight();

        WindowManager mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        display.getMetrics(mDisplayMetrics);
        int realWidth = mDisplayMetrics.widthPixels - DensityUtil.dpToPx(ctx, 64);
        int realHeight = (int) ((double) realWidth / (double) w * h);
        int maxH = mDisplayMetrics.heightPixels / 3;
        realHeight = Math.min(realHeight, maxH);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(realWidth, realHeight);
        nativeAdMedia.setLayoutParams(params);

        // Setting the Media View
        nativeAdMedia.setNativeAd(mNativeAd);

        // Register the ad view to listen for clicks.
        mNativeAd.registerViewForInteraction(adView);

        // Add the AdChoices icon in the top-right corner.
        AdChoicesView adChoicesView = new AdChoicesView(this, mNativeAd, true);
        FrameLayout.LayoutParams choicesParams = new FrameLayout.LayoutParams(dpToPx(24.0F, adView.getResources()), dpToPx(24.0F, adView.getResources()));
        choicesParams.gravity = 53;
        rlv.addView(adChoicesView, choicesParams);

    }
    // endregion

    // region Service callbacks
    @Override
    public IBinder onBind(Intent intent) {
        // Binding to this service is not supported.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the overlay for the new configuration only while it is shown.
        if (viewState == STATE_ENTERING || viewState == STATE_ACTIVE) {
            showLockView();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds if a bind was made, then removes the most recent countdown view if one exists.
        if (bindState != BIND_DEFAULT) {
            unbindService(serviceConnection);
            bindState = BIND_DEFAULT;
        }
        if (countdownView != null) {
            try {
                windowManager.removeView(countdownView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns true for every key, so no key reaches the app below. Back finishes as not
        // unlocked, which sends a compare lock home.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishLock(false);
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored. callerPackage is replaced on every intent, including hide.
        // Other intents become launchIntent, rebuild the view and register the home receiver.
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        if (intent != null) {
            callerPackage = intent.getStringExtra(extraTargetPackage);

            if (actionHide.equals(intent.getAction())) {
                finishLock(true);
            } else {
                launchIntent = intent;
                showLockView();
                registerHomeReceiver(this);
            }
        }
        return Service.START_NOT_STICKY;
    }
    // endregion

    // region Public methods
    public void finishLock(boolean unlocked) {
        // Releases the camera under the lock the creation thread uses. The wrong count is reported
        // before the counter is reset. The user is sent home only when not unlocked, for a compare
        // lock, and when this app is not in front, so leaving without unlocking lands on the home
        // screen rather than on the app below. Finally the receiver and view are removed and the
        // service stops.
        if (adLoader != null) {
            adLoader.destroy();
        }
        synchronized (this) {
            if (overlayController != null) {
                overlayController.release();
                overlayController = null;
            }
        }
        if (getLockState() >= 3 && isResentAllowed()) {
            ResentService.markWrongCount(this, getLockState());
        }
        setLockState(0);
        if (!getPackageName().equals(getForegroundPackage()) && !unlocked && actionCompare.equals(action)) {
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            homeIntent.addFlags(268435456);
            startActivity(homeIntent);
        }
        if (homeReceiver != null) {
            try {
                unregisterReceiver(homeReceiver);
                homeReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (viewState != STATE_REMOVED) {
            viewState = STATE_REMOVED;
            try {
                windowManager.removeView(rootView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (boundService != null) {
            AppLockService.noop();
        }
        stopSelf();
        System.gc();
    }

    public void incrementLockState() {
        // Adds one to the shared wrong-attempt counter that onWrongAttempt and finishLock read.
        lockState++;
    }

    // endregion

    // region Service connection
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            boundService = ((LockBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bindState = BIND_UNBINDING;
        }
    };
    // endregion
}
