/*
 * Shows a rotating detection animation while a subclass checks something in the background, then
 * swaps the animation for the subclass's own content view. onCreate puts the subclass's view at
 * index 0 of the content frame and starts the animation. It then calls prepare() and posts this
 * Runnable to a dedicated HandlerThread. run() calls detect() there and then sets ready. The
 * animation's repeat callback finishes the swap.
 */
package com.cyterex.clean.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyterex.clean.R;
import com.cyterex.clean.view.DetectView;

public abstract class DetectingActivity extends BaseActivity implements Runnable {
    protected int fromWarning;
    protected int fromToolBar;

    private ViewGroup progressContainer;
    private FrameLayout contentFrame;
    private View contentView;
    DetectView detectView;
    protected Handler handler;
    protected boolean ready;
    protected HandlerThread handlerThread;

    protected abstract View createContentView(ViewGroup parent);

    protected abstract void prepare(Bundle savedInstanceState);

    protected abstract void detect();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.ad);

        fromWarning = getIntent().getIntExtra("fromWarning", 0);
        fromToolBar = getIntent().getIntExtra("fromToolBar", 0);


        progressContainer = (ViewGroup) findViewById(R.id.et);
        contentFrame = (FrameLayout) findViewById(R.id.gn);

        contentView = createContentView(contentFrame);
        contentFrame.addView(contentView, 0);

        detectView = (DetectView) findViewById(R.id.eu);
        detectView.setDeviceViewResource(R.drawable.ig);
        detectView.startRotation();
        // The swap is checked only when the animation repeats, so the progress view stays up until
        // the first cycle that ends after detect() has returned.
        detectView.setListener(new DetectView.RepeatListener() {
            @Override
            public void onRepeat() {
                if (ready) {
                    detectView.getValueAnimator().cancel();
                    progressContainer.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        });

        TextView textView = (TextView) findViewById(R.id.a57);
        textView.setText(R.string.he);

        handlerThread = new HandlerThread("");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // prepare() runs on the main thread before the post, so anything it sets up is in place
        // when detect() starts on the worker thread.
        prepare(savedInstanceState);
        handler.post(this);
    }

    @Override
    public void run() {
        // Runs on handlerThread's looper, not the UI thread, so detect() must not touch views
        // directly.
        detect();
        ready = true;
    }
}
