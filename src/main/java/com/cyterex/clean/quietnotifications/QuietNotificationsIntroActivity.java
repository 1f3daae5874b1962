/*
 * Plays an animated guide to granting notification access, then sends the user to the system
 * notification listener settings. onCreate builds the animations and starts a worker thread that
 * sleeps between steps and posts messages 0 to 8 to stepHandler; the last step shows the open-now
 * button. With PowerAccessibilityService enabled and a language other than ja, the button covers
 * the screen with an overlay, opens settings for result 0x400 and arms an 8 s timeout.
 * resultReceiver or the timeout then removes the overlay, and finishing stops the timeout once the
 * receiver has acted. Otherwise settings open directly. onResume moves on once access is granted.
 */
package com.cyterex.clean.quietnotifications;

import de.greenrobot.event.EventBus;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.R;
import com.cyterex.clean.activity.BaseActivity;
import com.cyterex.clean.model.event.NotificationAccessEvent;
import com.cyterex.clean.service.accessibility.PowerAccessibilityService;
import com.cyterex.clean.apkmanager.NotificationListFragment;
import com.cyterex.util.DisplayUtils;

import java.util.Locale;

public class QuietNotificationsIntroActivity extends BaseActivity {

    private TextView openNowButton;
    private TranslateAnimation slideInAnimation;
    private ScaleAnimation scaleInAnimation;
    /**
     * The up animators grow the center icon to 1.2 by 1.15, and the down animators start from
     * those values, so message 7 must come after message 0.
     */
    private ObjectAnimator iconScaleXUp;
    private ObjectAnimator iconScaleYUp;
    private ObjectAnimator iconScaleXDown;
    private ObjectAnimator iconScaleYDown;
    private View centerIcon;
    private View step1Icon;
    private View step2Icon;
    private View step3Icon;
    private View step1Label;
    private View step2Label;
    private View step3Label;
    private View step4Label;
    private View step5Label;
    private View bottomView;
    /**
     * Both are set in showOverlay and read later by the timeout case and resultReceiver to remove
     * the overlay window.
     */
    private WindowManager windowManager;
    private ViewGroup overlayView;

    /**
     * The handler is created during construction on the main thread, so handleMessage runs there
     * even though the step messages come from a worker thread.
     */
    Handler stepHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Cases 0 to 8 are the timed steps posted by onCreate's thread, and case 10 is the
            // timeout posted by showOverlay.
            switch (msg.what) {
                case 0:
                    iconScaleXUp.start();
                    iconScaleYUp.start();
                    bottomView.setVisibility(View.VISIBLE);
                    bottomView.startAnimation(scaleInAnimation);
                    break;

                case 1:
                    // Each of steps 1 to 3 flies a step icon onto its label and reveals the
                    // previous label. The flights of 500, 450 and 1000 ms overlap the gaps of 500,
                    // 300 and 300 ms between messages.
                    flyViewToTarget(step1Icon, step1Label, 500);
                    break;

                case 2:
                    revealView(step1Label);
                    flyViewToTarget(step2Icon, step2Label, 450);
                    break;

                case 3:
                    flyViewToTarget(step3Icon, step3Label, 1000);
                    revealView(step2Label);
                    break;

                case 4:
                    revealView(step3Label);
                    break;

                case 5:
                    // Unlike the other labels, step 4 slides in from 28 dp to the left instead of
                    // using the shared reveal animation.
                    step4Label.setVisibility(View.VISIBLE);
                    step4Label.startAnimation(slideInAnimation);
                    break;

                case 6:
                    revealView(step5Label);
                    break;

                case 7:
                    iconScaleXDown.start();
                    iconScaleYDown.start();
                    break;

                case 8:
                    // The button stays GONE until this last step, about 5.8 s after the worker
                    // thread starts, so it cannot be tapped while the animation is still running.
                    openNowButton.setVisibility(View.VISIBLE);
                    break;

                case 10:
                    // Overlay timeout: take the overlay down unless the receiver already handled it
                    try {
                        if (!finishing) {
                            // Clears the guide flag that openNotificationSettings set and posts
                            // NotificationAccessEvent before removing the overlay. The catch also
                            // absorbs removeView failing when addView never succeeded.
                            PowerAccessibilityService.setNotificationGuideActive(QuietNotificationsIntroActivity.this, false);
                            NotificationAccessEvent accessEvent = new NotificationAccessEvent();
                            EventBus.getDefault().post(accessEvent);
                            windowManager.removeView(overlayView);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Makes a hidden label visible and plays an animation resource on it; labels 1, 2, 3 and 5 use
     * it.
     */
    private void revealView(View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.s);
        view.startAnimation(animation);

    }

    /**
     * Moves view from its own screen spot toward target while shrinking it to nothing and fading
     * it out, with the fade lasting 200 ms longer than the move. Sizes and positions are read at
     * call time, so both views must already be laid out, or they read as 0.
     */
    private void flyViewToTarget(final View view, View target, int duration) {
        final int viewHeight = view.getHeight();
        final int viewWidth = view.getWidth();
        final int targetHeight = target.getHeight();
        final int targetWidth = target.getWidth();
        final int[] viewPosition = new int[2];
        final int[] targetPosition = new int[2];
        view.getLocationOnScreen(viewPosition);
        target.getLocationOnScreen(targetPosition);
        // Example: a view at (100, 400) that is 40 px wide and a target at (300, 200) give dx =
        // 300 - 100 - 20 = 180 and dy = -200. The half width uses integer division, so a 41 px
        // width also subtracts 20.
        final float dx = targetPosition[0] - viewPosition[0] - viewWidth/2;
        final float dy = targetPosition[1] - viewPosition[1];

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1f, 0f});
        scaleXAnimator.setDuration(duration).start();
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1f, 0f});
        scaleYAnimator.setDuration(duration).start();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 0f});
        alphaAnimator.setDuration(duration+200).start();

        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(duration);
        // Only one object value is given, and the evaluator ignores its start and end arguments
        // and computes the point from the fraction alone, so the linear interpolator gives
        // constant speed.
        animator.setObjectValues(new PointF(0f, 0f));
        animator.setInterpolator(new LinearInterpolator());
        animator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF result = new PointF();
                result.x = dx * fraction + viewPosition[0];
                // Both ends of the path are raised by half the view height plus half the target
                // height. In the example, with a 40 px view and a 20 px target, the path runs from
                // (100, 370) to (280, 170).
                result.y = dy * fraction + viewPosition[1] - viewHeight/2 - targetHeight/2;
                return result;
            }
        });
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                view.setX(point.x);
                view.setY(point.y);
            }
        });
    }

    /**
     * Set by resultReceiver when settings report success. Case 10 checks it so that the timeout
     * leaves removing the overlay to the receiver's own 1.5 s path.
     */
    private boolean finishing = false;

    /**
     * Registered with PowerAccessibilityService in onCreate only when that service is enabled, and
     * removed under the same check in onDestroy.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                // A missing extra reads as -1, and any value other than 1 is ignored.
                int result = intent.getIntExtra("result", -1);
                // On result 1, close the settings screen opened with request code 0x400 and keep
                // the overlay up for 1500 ms. Then remove it and, unless the intro is already
                // closing, open QuietNotificationSettingsActivity.
                if (result == 1) {
                    finishActivity(0x00000400);
                    overridePendingTransition(0, 0);
                    // Set before the delay, so a timeout message that arrives during the next 1.5
                    // s does nothing.
                    finishing = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                windowManager.removeView(overlayView);
                                if (!QuietNotificationsIntroActivity.this.isFinishing()) {
                                    Intent it = new Intent(QuietNotificationsIntroActivity.this, QuietNotificationSettingsActivity.class);
                                    startActivity(it);
                                    QuietNotificationsIntroActivity.this.finish();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, 1500L);
                }
            }
        }
    };

    /**
     * Adds a full-screen system window, then opens the settings screen and arms the 8 s timeout.
     * If addView throws, the exception is swallowed and settings still open with no overlay.
     */
    private void showOverlay() {
        overlayView = (ViewGroup) this.getLayoutInflater().inflate(R.layout.b9, (ViewGroup)null);

        int overlayType = 2002;// WindowManager.LayoutParams.TYPE_PHONE
        // FLAG_NOT_FOCUSABLE keeps key input away from the overlay so it reaches the window
        // underneath.
        int flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        int rcode = -3;

        try {
            windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    overlayType, flags, rcode);
            windowManager.addView(overlayView, layoutParams);
        } catch (Exception e) {

        }
        openNotificationSettings();
        // Queued after openNotificationSettings, so the 8 s count starts once settings have been
        // requested.
        stepHandler.sendEmptyMessageDelayed(10, 8000L);
    }

    /**
     * Marks the guide active on PowerAccessibilityService before launching settings, and case 10
     * clears that mark again. If the launch throws, the intro finishes.
     */
    public void openNotificationSettings() {
        try {
            PowerAccessibilityService.setNotificationGuideActive(this, true);
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.setFlags(0x20010000);
            // resultReceiver later passes this request code, 0x400, to finishActivity to close the
            // same settings screen.
            startActivityForResult(intent, 0x00000400);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Only defers to the base class. Neither request code 0x400 nor 0x401 is handled here;
     * resultReceiver and onResume react instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b8);

        step3Icon = findViewById(R.id.op);
        step2Icon = findViewById(R.id.oq);
        step1Icon = findViewById(R.id.or);
        centerIcon = findViewById(R.id.oi);
        step1Label = findViewById(R.id.oj);
        step2Label = findViewById(R.id.ok);
        step3Label = findViewById(R.id.om);
        step4Label = findViewById(R.id.ol);
        step5Label = findViewById(R.id.on);
        bottomView = findViewById(R.id.bh);
        // Grows the bottom view from nothing about its own center over 500 ms and overshoots
        // before settling; message 0 starts it.
        scaleInAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleInAnimation.setDuration(500);
        scaleInAnimation.setInterpolator(new OvershootInterpolator());
        // Starts 28 dp to the left and slides back into place over 700 ms; message 5 uses it.
        slideInAnimation = new TranslateAnimation(0 - DisplayUtils.dpToPx(28f, this.getResources()), 0f, 0f, 0f);
        slideInAnimation.setDuration(700);
        iconScaleXUp = ObjectAnimator.ofFloat(centerIcon, "scaleX", new float[] { 1f, 1.2f });
        iconScaleXUp.setDuration(350);
        iconScaleYUp = ObjectAnimator.ofFloat(centerIcon, "scaleY", new float[] { 1f, 1.15f });
        iconScaleYUp.setDuration(350);
        iconScaleXDown = ObjectAnimator.ofFloat(centerIcon, "scaleX", new float[] { 1.2f, 1f });
        iconScaleXDown.setDuration(500);
        iconScaleYDown = ObjectAnimator.ofFloat(centerIcon, "scaleY", new float[] { 1.15f, 1f });
        iconScaleYDown.setDuration(500);

        // All labels and the bottom view start hidden, and the step messages reveal them in turn.
        step1Label.setVisibility(View.INVISIBLE);
        step2Label.setVisibility(View.INVISIBLE);
        step3Label.setVisibility(View.INVISIBLE);
        step4Label.setVisibility(View.INVISIBLE);
        step5Label.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.INVISIBLE);

        openNowButton = (TextView) findViewById(R.id.os);
        openNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logButtonClick("QuietIntro-OpenNow");

                try {
                    String language = Locale.getDefault().getLanguage();
                    // The overlay path requires the accessibility service and is skipped for the
                    // ja language. Every other case opens settings directly with request 0x401.
                    if (PowerAccessibilityService.isEnabled(QuietNotificationsIntroActivity.this) && !language.equals("ja")) {
                        QuietNotificationsIntroActivity.this.showOverlay();
                    } else {
                        // On this path NotificationAccessEvent is posted 1.5 s after settings
                        // open, whether or not access has been granted by then.
                        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 0x00000401);
                        Handler uiHandler = new Handler();
                        uiHandler.postDelayed(new Runnable() {
                            public void run() {
                                NotificationAccessEvent accessEvent = new NotificationAccessEvent();
                                EventBus.getDefault().post(accessEvent);
                            }
                        }, 1500L);
                    }
                } catch (Exception e) {
                    // Any exception on the overlay path falls back to the same direct settings
                    // launch and the same delayed event.
                    startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 0x00000401);
                    Handler uiHandler = new Handler();
                    uiHandler.postDelayed(new Runnable() {
                        public void run() {
                            NotificationAccessEvent accessEvent = new NotificationAccessEvent();
                            EventBus.getDefault().post(accessEvent);
                        }
                    }, 1500L);
                }

            }
        });
        // Set to GONE rather than INVISIBLE, so the button takes no space until message 8 shows
        // it.
        openNowButton.setVisibility(View.GONE);


        // Runs off the main thread because it sleeps. Messages go out about 1.0, 2.0, 2.5, 2.8,
        // 3.1, 3.8, 4.3, 4.8 and 5.8 s after the thread starts, and stepHandler runs each step.
        Runnable task = new Runnable() {
            public void run() {
                long SLEEP_TIME = 1000;
                SystemClock.sleep(SLEEP_TIME);
                stepHandler.sendEmptyMessage(0);
                SystemClock.sleep(1000);
                stepHandler.sendEmptyMessage(1);
                SystemClock.sleep(500);
                stepHandler.sendEmptyMessage(2);
                SystemClock.sleep(300);
                stepHandler.sendEmptyMessage(3);
                SystemClock.sleep(300);
                stepHandler.sendEmptyMessage(4);
                SystemClock.sleep(700);
                stepHandler.sendEmptyMessage(5);
                SystemClock.sleep(500);
                stepHandler.sendEmptyMessage(6);
                SystemClock.sleep(500);
                stepHandler.sendEmptyMessage(7);
                SystemClock.sleep(1000);
                stepHandler.sendEmptyMessage(8);
            }
        };
        new Thread(task).start();

        if (PowerAccessibilityService.isEnabled(this)) {
            PowerAccessibilityService.addReceiver(this, resultReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (PowerAccessibilityService.isEnabled(this)) {
            PowerAccessibilityService.removeReceiver(this, resultReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCountEvent(this.getClass().getSimpleName());
        // Checked on every resume, including the return from settings, so access granted by either
        // path moves on to QuietNotificationSettingsActivity and closes the intro.
        if (NotificationListFragment.isNotificationAccessEnabled(this.getApplicationContext())) {
            Intent it = new Intent(this, QuietNotificationSettingsActivity.class);
            this.startActivity(it);
            QuietNotificationsIntroActivity.this.finish();
        }
    }
}
