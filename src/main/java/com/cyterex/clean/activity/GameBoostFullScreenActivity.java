/*
 * Runs a timed full-screen overlay for launching a game. The layout is added straight to the
 * WindowManager as a phone-type window that shows the game's icon and name, then plays a scripted
 * sequence. After a 500 ms delay, a worker thread sends messages 1, 2, 3 and 0 to messageHandler,
 * which show a random percentage, launch the game, fade the overlay and finally remove it and
 * finish. A Timer also sends message 4 every 500 ms; when the orientation check matches, it swaps
 * the overlay for a second layout. rootView and the view fields are shared by all these steps, so
 * bindViews must follow every inflate.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.model.event.CounterRecord;
import com.cyterex.clean.model.event.TextRecord;
import com.cyterex.util.AppIconLoader;
import com.cyterex.util.DensityUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameBoostFullScreenActivity extends BaseActivity {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ViewGroup rootView;
    private TextView percentView;
    private TextView statusView;
    private TextView loadingText;
    private TextView appNameView;
    private View spinnerView;
    private View appIconView;
    /**
     * Started by message 1; its end listener starts the grow animation on the percentage.
     */
    private ValueAnimator shrinkAnimator;

    /**
     * Both labels are kept so an orientation swap can restore their texts on the new layout.
     */
    private String percentLabel;
    private String statusLabel;
    /**
     * Sends message 4 every 500 ms until message 0 or the swap in message 4 cancels it.
     */
    private Timer pollTimer;
    Animation spinAnimation = null;
    /**
     * Replaced by the "gamepackage" extra, which may be null; message 2 skips the launch when it
     * is null or empty.
     */
    private String packageName = "";

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lets touches outside the window reach the windows behind it and reports those outside
        // touches to this one.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        packageName = getIntent().getStringExtra("gamepackage");
        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.al, null);
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // The overlay covers the screen, takes no focus, hides the status bar and is translucent;
        // TYPE_PHONE places it above ordinary app windows.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, //宽度充满屏幕
                WindowManager.LayoutParams.MATCH_PARENT, //高度充满屏幕
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // A failed add is ignored, so the sequence still runs; case 0 catches the
        // IllegalArgumentException that removing an unattached view throws.
        try {
            windowManager.addView(rootView, layoutParams);
        } catch (Exception e) {
        }
        bindViews();
        shrinkAnimator = new ValueAnimator();
        final ValueAnimator growAnimator = new ValueAnimator();
        shrinkAnimator.setDuration(500L);
        shrinkAnimator.setObjectValues("");
        // The evaluator is used only for its side effect. Each frame calls it with the elapsed
        // fraction, and it scales the loading text from full size at 0 down to nothing at 1 over
        // 500 ms.
        shrinkAnimator.setEvaluator(new TypeEvaluator() {

            public Object evaluate(float f, Object obj, Object obj1) {
                loadingText.setScaleX(1.0F - f);
                loadingText.setScaleY(1.0F - f);
                return null;
            }
        });
        shrinkAnimator.addListener(new Animator.AnimatorListener() {

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            // Chains the two animations: once the loading text has shrunk, the percentage becomes
            // visible and grows from 0 to full size over 1000 ms.
            public void onAnimationEnd(Animator animator) {
                percentView.setVisibility(View.VISIBLE);
                growAnimator.start();
            }

            public void onAnimationCancel(Animator animator) {
            }
        });
        growAnimator.setObjectValues("");
        growAnimator.setDuration(1000L);
        growAnimator.setEvaluator(new TypeEvaluator() {

            public Object evaluate(float f, Object obj, Object obj1) {
                percentView.setScaleX(f);
                percentView.setScaleY(f);
                return null;
            }
        });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        (new Handler()).postDelayed(new Runnable() {

            public void run() {
                EventBus.getDefault().post(new CounterRecord());
                new Thread() {

                    public void run() {
                        try {
                            Thread.sleep(1500L);
                            messageHandler.sendEmptyMessage(1);
                            Thread.sleep(1500L);
                            messageHandler.sendEmptyMessage(2);
                            Thread.sleep(1500L);
                            messageHandler.sendEmptyMessage(3);
                            Thread.sleep(2500L);
                            messageHandler.sendEmptyMessage(0);
                        } catch (InterruptedException interruptedexception) {
                            interruptedexception.printStackTrace();
                        }
                    }

                }.start();
            }

        }, 500L);
        pollTimer = new Timer();
        // The first poll runs at once, then one follows every 500 ms.
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                messageHandler.sendEmptyMessage(4);
            }

        }, 0L, 500L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Gives the class an onEvent method, which EventBus's register requires of a subscriber; the
     * event itself is ignored.
     */
    public void onEventMainThread(TextRecord textrecord) {
    }


    @Override
    public void onBackPressed() {

    }

    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCountEvent(getClass().getSimpleName());
    }

    /**
     * Fades the background alpha from 255 to 0 and the content views from 1 to 0 over 2500 ms.
     * Example: at fraction 0.4 the background alpha is round(0.6 × 255) = 153. Its length matches
     * the sleep before message 0, so removal comes as the fade ends.
     */
    private void fadeOutViews() {
        ValueAnimator valueanimator = new ValueAnimator();
        valueanimator.setDuration(2500L);
        valueanimator.setObjectValues("");
        valueanimator.setEvaluator(new TypeEvaluator() {

            public Object evaluate(float f, Object obj, Object obj1) {
                rootView.getBackground().setAlpha(Math.round((1.0F - f) * 255F));
                percentView.setAlpha(1.0F - f);
                statusView.setAlpha(1.0F - f);
                appNameView.setAlpha(1.0F - f);
                spinnerView.setAlpha(1.0F - f);
                appIconView.setAlpha(1.0F - f);
                return null;
            }

        });
        valueanimator.start();
    }

    /**
     * Maps the configuration orientation and display rotation to a screen orientation.
     */
    public ScreenOrientation getOrientation() {
        // Rotations 0 and 1 (Surface.ROTATION_0 and ROTATION_90) give the plain orientation and
        // any other rotation gives the reverse. Example: landscape at rotation 3 gives
        // LANDSCAPE_REVERSE, and an undefined configuration orientation gives
        // UNSPECIFIED_ORIENTATION.
        int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        ScreenOrientation orientation;
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = rotation != 0 && rotation != 1 ? ScreenOrientation.PORTRAIT_REVERSE : ScreenOrientation.PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = rotation != 0 && rotation != 1 ? ScreenOrientation.LANDSCAPE_REVERSE : ScreenOrientation.LANDSCAPE;
                break;
            default:
                orientation = ScreenOrientation.UNSPECIFIED_ORIENTATION;
                break;
        }
        return orientation;
    }

    public void bindViews() {
    	// The "theme" preference is stored as a string and parsed here, so a non-numeric value
    	// throws NumberFormatException. Values 0 to 3 each pick a colour, and any other number
    	// gets the last one.
    	int theme = Integer.parseInt(ApplicationEx.getPrefs(this).getString("theme", "0"));
    	if(theme == 0) {
    		rootView.setBackgroundColor(getResources().getColor( R.color.cl));
		} else if(theme == 1) {
			rootView.setBackgroundColor(getResources().getColor( R.color.cm));
		} else if(theme == 2) {
			rootView.setBackgroundColor(getResources().getColor( R.color.cn));
		} else if(theme == 3) {
			rootView.setBackgroundColor(getResources().getColor( R.color.co));
		} else {
			rootView.setBackgroundColor(getResources().getColor( R.color.cp));
		}
        AQuery viewhelper = new AQuery(rootView);
        viewhelper.id(R.id.pt).gone();
        viewhelper.id(R.id.ps).text(R.string.j3);
        viewhelper.id(R.id.j0).text(R.string.dt);

        // If the icon or name lookup throws, the catch keeps the texts set above and whatever icon
        // was already set.
        try {
            Drawable drawable = AppIconLoader.getIcon(this, packageName);
            if (drawable == null) {
                viewhelper.id(R.id.j4).image(android.R.drawable.sym_def_app_icon);
            } else {
                viewhelper.id(R.id.j4).image(drawable);
            }
            viewhelper.id(R.id.j0).text(DensityUtil.getAppName(this, packageName));
        } catch (Exception e) {
        }

        // Starts a fresh spin animation on the current layout's spinner. The field lookups below
        // must be redone after every inflate, because the handler and animators act on these
        // fields.
        spinAnimation = AnimationUtils.loadAnimation(this, R.anim.v);
        spinnerView = rootView.findViewById(R.id.j3);
        spinnerView.startAnimation(spinAnimation);
        appIconView = rootView.findViewById(R.id.j4);
        statusView = (TextView) rootView.findViewById(R.id.j8);
        appNameView = (TextView) rootView.findViewById(R.id.j0);
        loadingText = (TextView) rootView.findViewById(R.id.j9);
        percentView = (TextView) rootView.findViewById(R.id.j_);
        loadingText.setVisibility(View.VISIBLE);

    }

    /**
     * Created during construction on the main thread, so messages from the timer and worker
     * threads are handled there and may touch views.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {

            switch (message.what) {
                // Ends the sequence: stops the spinner, removes the overlay, cancels the poll and
                // closes the activity.
                case 0:
                    if (spinAnimation != null) {
                        spinAnimation.cancel();
                        spinAnimation = null;
                    }
                    try {
                        windowManager.removeViewImmediate(rootView);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    if (pollTimer != null) {
                        pollTimer.cancel();
                        pollTimer = null;
                    }
                    finish();
                    break;
                case 1:
                    Random random = new Random();
                    // nextInt(90) gives 0 to 89, and % 71 folds 71 to 89 back onto 0 to 18, so the
                    // shown value lies between 20 and 90. Example: 80 becomes 80 % 71 = 9, shown
                    // as 29.
                    percentLabel = String.format(getString(R.string.j7), Integer.valueOf(20 + random.nextInt(90) % 71));
                    percentView.setText(percentLabel);
                    shrinkAnimator.start();
                    break;
                case 2:
                    // The label is stored before the package check, so an orientation swap can
                    // show it even when no game is launched.
                    statusLabel = getString(R.string.j3);
                    if (TextUtils.isEmpty(packageName)) {
                        return;
                    }
                    GameBoostActivity.launchGame(GameBoostFullScreenActivity.this, packageName);
                    break;
                case 3:
                    fadeOutViews();
                    break;
                case 4:
                    // Only an orientation whose ordinal is 1 goes on to the swap; any other value
                    // returns and waits for the next poll.
                    switch (getOrientation().ordinal()) {
                        default:
                            return;

                        case 1:
                            break;
                    }
                    // Cancelling stops further scheduled polls. pollTimer is not cleared here, so
                    // case 0 cancels it again, which Timer permits without effect.
                    if (pollTimer != null) {
                        pollTimer.cancel();
                    }
                    try {
                        // Replaces the overlay with the second layout under the same window
                        // parameters and rebinds the fields. The labels saved by messages 1 and 2
                        // are then restored, and they are still null if the swap comes first. The
                        // percentage appears at its normal scale without the shrink and grow
                        // animations.
                        windowManager.removeView(rootView);
                        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.am, null);
                        windowManager.addView(rootView, layoutParams);
                        bindViews();
                        percentView.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.GONE);
                        percentView.setText(percentLabel);
                        statusView.setText(statusLabel);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    break;

            }
        }
    };


}
