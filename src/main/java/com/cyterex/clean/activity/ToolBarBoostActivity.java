/*
 * Runs a small floating boost screen. It starts MainService, spins a loading animation, and 1.5 s
 * later posts a CounterRecord on the default EventBus. When a TextRecord arrives on the main
 * thread, the progress circle shrinks, the result message and count are swapped in, and the circle
 * grows back. The activity then finishes itself after a few seconds. The EventBus registration
 * made in onCreate stays until onDestroy, and the result can only be delivered while it is in
 * place.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.R;
import com.cyterex.clean.model.event.CounterRecord;
import com.cyterex.clean.model.event.TextRecord;
import com.cyterex.clean.service.MainService;

public class ToolBarBoostActivity extends BaseActivity {
	private View resultContainer;
	private View ringView;
	/**
	 * Read from the launching intent's extra; it only decides whether a status-bar analytics event
	 * is logged.
	 */
	boolean comeFromStatusBar = false;
	Animation loadingAnimation = null;
	private View progressCircle;
	TextView boostCountText = null;
	private View detailButton;
	/**
	 * Both values are filled from the latest TextRecord before the shrink animation starts, so the
	 * end listener reads that event's values.
	 */
	private int boostCount = 0;
	private String boostMessage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not-touch-modal together with watch-outside-touch lets touches outside this window reach
		// the windows behind it, while the activity is still told about them.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		setTheme(R.style.j0);

		setContentView(R.layout.be);

		boostCountText = (TextView) findViewById(R.id.pt);
		boostCountText.setVisibility(View.GONE);

		detailButton = findViewById(R.id.pu);
		detailButton.setVisibility(View.GONE);
		resultContainer = findViewById(R.id.j1);
		progressCircle = findViewById(R.id.pr);
		ringView = findViewById(R.id.pq);

		// Opening the detail screen ends this one; PowerBoostActivity is started in a new task
		// with the extra fromToolBar set to 1.
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				Intent intent = new Intent(ToolBarBoostActivity.this,
						PowerBoostActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("fromToolBar", 1);
				ToolBarBoostActivity.this.startActivity(intent);
				ToolBarBoostActivity.this.finish();
			}
		});

		startService(new Intent(this, MainService.class));

		loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.v);
		findViewById(R.id.j3).startAnimation(loadingAnimation);

		// The guard avoids a second registration, which EventBus rejects; registration happens
		// before the delayed post below fires.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		// The CounterRecord is posted 1500 ms later on the main looper, so the loading animation
		// shows for at least that long.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(new CounterRecord());
			}
		}, 1500);

		comeFromStatusBar = getIntent().getBooleanExtra(
				"KEY_COME_FROM_STATUS_BAR_BUTTON", false);
		if (comeFromStatusBar) {
			Analytics.getInstance().logNormalEvent("StatusBar-Boost");
		}
	}

	@Override
	protected void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		System.gc();

		super.onDestroy();
	}

	/**
	 * The text field is treated as HTML for the message, and position is used as the boosted
	 * count.
	 */
	public void onEventMainThread(TextRecord i) {
		boostMessage = i.text;
		boostCount = i.position;

		// The circle shrinks to zero over 400 ms, and every result change waits for
		// onAnimationEnd, so the swap happens while the circle is invisible.
		progressCircle.animate().scaleX(0f).scaleY(0f).setDuration(400)
				.setInterpolator(new AccelerateInterpolator())
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						((TextView) findViewById(R.id.ps))
								.setText(Html.fromHtml(boostMessage));

						// Nulling the field after cancelling means a later event finds nothing
						// left to cancel.
						if (loadingAnimation != null)
							loadingAnimation.cancel();
						loadingAnimation = null;
						findViewById(R.id.j3).clearAnimation();

						findViewById(R.id.j2).setVisibility(View.GONE);
						findViewById(R.id.lw).setVisibility(View.VISIBLE);

						// A count of 0 or less hides both the count text and the detail button;
						// for example, a count of 3 formats string d8 with 3 and shows both.
						if (boostCount > 0) {
							boostCountText.setVisibility(View.VISIBLE);
							boostCountText.setText(Html.fromHtml(getString(
									R.string.d8, boostCount)));
							detailButton.setVisibility(View.VISIBLE);
						} else {
							boostCountText.setVisibility(View.GONE);
							detailButton.setVisibility(View.GONE);
						}
						resultContainer.setVisibility(View.VISIBLE);
						findViewById(R.id.pr).setBackgroundDrawable(
								getResources().getDrawable(R.drawable.ba));
						// setListener(null) is needed because the view's animator keeps its
						// listener, and without it the end of the grow animation would run this
						// handler again.
						progressCircle.animate().scaleX(1f).scaleY(1f)
								.setDuration(400).setStartDelay(400)
								.setListener(null).start();

						// The screen closes after 5000 ms when the count is above 0 (for example
						// 3), and after 3000 ms when it is 0.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, boostCount > 0 ? 5000 : 3000);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationStart(Animator animation) {
					}
				}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.getInstance().logCountEvent(getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
