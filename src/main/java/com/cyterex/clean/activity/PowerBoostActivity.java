/*
 * Lists running or requested apps, lets the user pick which ones to stop, and then steps through
 * the picks one at a time by opening each app's system details page while
 * PowerAccessibilityService is marked as boosting. detect() fills apps through loadApps and posts
 * messages 2 and 1 to handler2 on the main looper, which sorts the list, binds it and enables the
 * action button. startBoosting copies selected items into queue, adds a full-screen overlay window
 * and, 800 ms later, shows the head item. Each broadcast to delayReceiver, or each 15 s wait in
 * timerTask, leads to message 3 (via 5 in game mode), which drops the finished item and shows the
 * next, until the queue empties or a stop is requested and showResult runs. In game mode (extra
 * "boost_game") the separate gameView is the overlay, boosting starts by itself, and the game in
 * extra "gamepackage" is launched at the end.
 */
package com.cyterex.clean.activity;

import de.greenrobot.event.EventBus;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.R;
import com.cyterex.clean.cache.FlashlightController;
import com.cyterex.clean.model.bean.AppItem;
import com.cyterex.clean.model.event.LabelItem;
import com.cyterex.clean.model.event.SettingsLeftEvent;
import com.cyterex.clean.model.event.SettingsOpenedEvent;
import com.cyterex.clean.model.event.TextBox;
import com.cyterex.clean.service.accessibility.PowerAccessibilityService;
import com.cyterex.clean.view.dialog.ConfirmDialog;
import com.cyterex.clean.view.dialog.ConfirmListener;
import com.cyterex.util.AppIconLoader;
import com.cyterex.util.FileSizeFormatter;
import com.cyterex.util.IconLoader;
import com.cyterex.util.MemoryUtil;
import com.cyterex.util.DrawableLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Every status update is written to both mainPanel and overlayPanel, so the activity screen and
 * the overlay window show the same state while the overlay covers the screen.
 */
@SuppressLint("InflateParams")
public class PowerBoostActivity extends DetectingActivity implements View.OnClickListener, ConfirmListener {
	// package names from the intent
	private String[] packageNames;
	/**
	 * Items shown in the list. showItem removes each item as it starts, so during a boost this
	 * holds only items that have not yet been opened.
	 */
	private ArrayList<SelectableItem> apps = new ArrayList<SelectableItem>();
	/**
	 * Selected items still to boost. The head is the item on screen, and case 3 of handler2
	 * removes it when it finishes.
	 */
	private ArrayList<SelectableItem> queue = new ArrayList<SelectableItem>();

	/**
	 * Used to add the overlay in startBoosting/restartBoost and to remove it 800 ms after the last
	 * item, or on an overlay button tap when idle.
	 */
	private WindowManager windowManager;
	private ViewGroup overlayView;
	private WindowManager.LayoutParams overlayParams;
	/**
	 * Built in createContentView over the activity content; overlayPanel is built in prepare over
	 * overlayView.
	 */
	private PowerBoostViews mainPanel;
	private PowerBoostViews overlayPanel;

	/** current item being boosted */
	private SelectableItem currentApp;
	/**
	 * Set in showItem; delayReceiver measures the minimum time an item stays on screen from it.
	 */
	private long startTime;

	/**
	 * Available memory read at the start of detect; case 2 passes it, cast to int, to
	 * TaskActivity.getProgressColors.
	 */
	private long memoryBefore;
	/**
	 * Set by the overlay button while running. It is only checked in case 3, so the current item
	 * still finishes before the boost stops.
	 */
	private boolean stopRequested;
	private TranslateAnimation slideAnimation;

	/**
	 * Once true, the adapter hides every row's checkbox and icon taps no longer toggle selection.
	 */
	private boolean boosting;
	/**
	 * Read from the "boost_game" extra in prepare; it chooses layouts, the overlay view, the
	 * message path and the result screen.
	 */
	private boolean gameBoost;
	/**
	 * Incremented once per queued item in startBoosting and restartBoost; game mode shows it as
	 * the total in the j5 progress text.
	 */
	private int totalCount;
	private int boostedCount; // number of boosted apps
	/**
	 * Summed from each finished item's weight in case 3, then formatted with FileSizeFormatter for
	 * the game progress text.
	 */
	private long freedBytes; // memory freed from boosted app in boost game mode
	/**
	 * Inflated in prepare only in game mode and null otherwise; the null check chooses between it
	 * and overlayView whenever the overlay is added or removed.
	 */
	private ViewGroup gameView;
	/**
	 * Loaded only in game mode; pulseAnimation loops the j3 icon and fadeInAnimation brings in
	 * each queue row icon.
	 */
	Animation pulseAnimation;
	Animation fadeInAnimation;

	/**
	 * create a new power boost intent
	 * @param context context to launch this intent
	 * @param packages item to boost
	 * @return the intent
	 */
	@SuppressLint("InlinedApi")
	public static Intent createIntent(Context context, String... packages){
		// prepare reads the packages back from "intent_data"; an empty array is treated there the
		// same as none.
		Intent result = new Intent();
		result.putExtra("intent_data", packages);
		result.setClass(context, PowerBoostActivity.class);
		// A non-Activity context needs NEW_TASK to start an activity. CLEAR_TASK exists only from
		// Honeycomb on, so older systems get CLEAR_TOP instead.
		if(!(context instanceof Activity)) result.setFlags(
			android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ?
					Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK :
						Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return result;
	}

	/** collect all running apps in the system */
	public static List<SelectableItem> collectApps(Context context, int unused){
		// The int argument is ignored. Passing null intent data makes loadApps scan installed and
		// running apps.
		List<SelectableItem> apps = new ArrayList<SelectableItem>();
		loadApps(context, apps, null);
		return apps;
	}

	/** show power boost result */
	private void showResult(int boosted){

		// Game mode finishes this activity at once but keeps animating the rocket inside gameView,
		// which belongs to the overlay window rather than the activity window.
		if( gameBoost ){
			// Counts the selected entries still left in apps and sums their weight; that count
			// fills both of the first two format arguments of j5.
			int totalFreedApp = 0;
			long totalFreedMemory = 0;
			for (SelectableItem item : this.apps) {
				if( !item.selected ) continue;
				totalFreedMemory += item.weight;
				++totalFreedApp;
			}

			((TextView)this.gameView.findViewById(R.id.j5)).setText(getString(R.string.j5,
					totalFreedApp,
					totalFreedApp,
					FileSizeFormatter.formatSizeWithUnit(totalFreedMemory)));

			((TextView)this.gameView.findViewById(R.id.j0)).setText(getString(R.string.ke));
			((TextView)super.findViewById(R.id.j0)).setText(getString(R.string.ke));
			this.gameView.findViewById(R.id.j5).setVisibility(View.INVISIBLE);

			// super.findViewById is used for the activity's own layout because this class's
			// findViewById returns overlayView views in game mode.
			this.pulseAnimation.cancel();
			ImageView icon = ((ImageView)this.gameView.findViewById(R.id.j3));
			icon.clearAnimation();
			icon.setVisibility(View.GONE);

			icon = ((ImageView)super.findViewById(R.id.j3));
			icon.clearAnimation();
			icon.setVisibility(View.GONE);

			this.gameView.findViewById(R.id.j6).setVisibility(View.GONE);

			// Launches the game named by the "gamepackage" extra before the confirmation toast and
			// the rocket animation run.
			GameBoostActivity.launchGame(this, getIntent().getStringExtra("gamepackage"));

			// Posted on handler2, so it still runs one second after the finish() below.
			this.handler2.postDelayed(new Runnable() {
				@Override
				public void run() {

					// nextInt(90) gives 0..89 and % 71 folds that to 0..70, so value ranges over
					// 20..90; for example 80 % 71 = 9 gives 29.
					int value = 20 + (new Random()).nextInt(90) % 71;
					Toast toast = new Toast(PowerBoostActivity.this);
					LayoutInflater inflater = LayoutInflater.from(PowerBoostActivity.this);
					// A throwaway LinearLayout parent lets the inflater resolve the root layout
					// params without attaching the view.
					View view = inflater.inflate(R.layout.g9, new LinearLayout(PowerBoostActivity.this), false);

					((TextView)view.findViewById(R.id.a5z)).setText(Html.fromHtml(
								String.format(getString(R.string.j6), String.valueOf(value))));

					((ImageView)view.findViewById(R.id.bk)).setImageResource(R.drawable.ko);

					toast.setView(view);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}, 1000);


			this.finish();
			// Passing 0 for both transition resources removes the closing animation, so the screen
			// switch is instant.
			this.overridePendingTransition(0, 0);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;

			final View rocket = gameView.findViewById(R.id.j1);

			final ObjectAnimator scaleX = ObjectAnimator.ofFloat(rocket, "scaleX", 1f, 16f);
			final ObjectAnimator scaleY = ObjectAnimator.ofFloat(rocket, "scaleY", 1f, 16f);
			final ObjectAnimator alpha = ObjectAnimator.ofFloat(rocket, "alpha", 1f, 0f);
			final AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(1000);
			animatorSet.setInterpolator(new AccelerateInterpolator());

			// Moves the rocket from its current Y to height/2 minus that Y; with a 1920 px screen
			// and Y = 300 the target is 660.
			ObjectAnimator anim = ObjectAnimator.ofFloat(rocket, "Y", rocket.getY(), height/2 - rocket.getY());
			anim.setDuration(500);
			anim.setInterpolator(new AccelerateInterpolator());
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {}

				@Override
				public void onAnimationRepeat(Animator animation) {}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Scale-up to 16x and fade-out start only after the move ends, all three
					// together over 1000 ms with acceleration.
					animatorSet.playTogether(alpha, scaleX, scaleY);
					animatorSet.start();
				}

				@Override
				public void onAnimationCancel(Animator animation) {}
			});

			anim.start();

		} else {

			// Normal mode shows the shared result screen. The boosted count goes in as a Long, and
			// the base class's fromToolBar and fromWarning values are passed on.
			Intent result = new Intent();
    		result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		result.setClass(getApplicationContext(), CleanResultActivity.class);
    		result.putExtra("result_mode", ToolType.PowerBoost.toString());
    		result.putExtra("results", Long.valueOf(boosted));
    		result.putExtra("tomain", fromToolBar );
    		result.putExtra("fromWarning", fromWarning);
    		startActivity(result);
    		this.finish();
			this.overridePendingTransition(0, 0);
		}

	}

	/** bind the adapter to the real views */
	private void bindAdapter(ListAdapter adapter){
		// Sharing one adapter means a single notifyDataSetChanged refreshes both lists.
		mainPanel.appList.setAdapter(adapter);
		overlayPanel.appList.setAdapter(adapter);
	}

	/** show current app icon and apply animation */
	private void showItem(SelectableItem item){

		// Flags the service before the details page opens, so it knows a boost is in progress when
		// that page appears.
		PowerAccessibilityService.setBoosting(getApplicationContext(), true);

		// Message 4 starts the pulse on gameView's icon; outside game mode it does nothing.
		handler2.obtainMessage(4, item).sendToTarget();

		mainPanel.appName.setText(item.label);
		overlayPanel.appName.setText(item.label);

		mainPanel.progressBar.setProgress(0);
		overlayPanel.progressBar.setProgress(0);

		mainPanel.idleView.setVisibility(View.GONE);
		mainPanel.appIcon.setVisibility(View.VISIBLE);
		mainPanel.appIcon.setImageDrawable(item.icon);
		// The one slideAnimation instance is started on both icons; when it ends it starts
		// animateProgress.
		mainPanel.appIcon.startAnimation(slideAnimation);

		overlayPanel.idleView.setVisibility(View.GONE);
		overlayPanel.appIcon.setVisibility(View.VISIBLE);
		overlayPanel.appIcon.setImageDrawable(item.icon);
		overlayPanel.appIcon.startAnimation(slideAnimation);

		// The item leaves the visible list here but stays in queue until case 3 removes it, and
		// currentApp keeps it for that step.
		this.apps.remove(item);
		this.appAdapter.notifyDataSetChanged();
		this.currentApp = item;
		this.startTime = System.currentTimeMillis();

		// Started for result 1024, so that finishActivity(1024) closes the last page when the boost ends.
		try {
			startActivityForResult(ApplicationEx.appDetailsIntent(item.path), 1024);
		} catch (Exception e) {
			// A failed launch is only logged; the boost then moves on through the service
			// broadcast or the 15 s timer.
			e.printStackTrace();
		}
	}

	/** drop apps using under 3% of memory and add the rest to result */
	private static void filterSmallApps(List<SelectableItem> result, List<SelectableItem> smallApps){
		// The ratio uses available memory, not total. For example, weight 60 against 1500
		// available gives 0.04 and is kept, while 30 gives 0.02 and is dropped. With 0 available
		// the float division yields Infinity or NaN, neither is below 0.03, and nothing is
		// dropped.
		final long total = MemoryUtil.getAvailableMemory(ApplicationEx.getInstance());
		for (Iterator<SelectableItem> i = smallApps.iterator(); i.hasNext();)
			if ((float)i.next().weight / total < 0.03)
				i.remove();
		if (smallApps.size() > 0)
			result.addAll(smallApps);
	}

	/** update the number label on screen */
	private void updateCount(int app){
		// Both summaries get the same HTML-formatted string built from the d7 resource and the app
		// count.
		mainPanel.summary.setText(Html.fromHtml(getString(R.string.d7, app)));
		overlayPanel.summary.setText(Html.fromHtml(getString(R.string.d7, app)));
	}

	public static boolean startIfSupported(Context context, String... packages){
		// Starts the activity only on Jelly Bean or newer and tells the caller whether it was
		// started.
		boolean result = isSupported();
		if (result) context.startActivity(createIntent(context, packages));
		return result;
	}

	public static boolean isSupported(){
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	private void startBoosting(){
		// If the accessibility service is off, a ConfirmDialog opens instead; confirming calls
		// onConfirmed, which opens the service settings.
		if(PowerAccessibilityService.isEnabled(getApplicationContext())) {
			ApplicationEx.getPrefs((Context)this).edit().putLong("lastpowerboosttime", new Date().getTime()).apply();

			//fill queue
			this.queue.clear();
			// Queue order follows list order, which case 2 sorted, so the first selected row is
			// boosted first.
			for (int i = 0; i < this.apps.size(); i++) {
				SelectableItem item = this.apps.get(i);
				if(item.selected) {
					this.queue.add(item);
					++this.totalCount;
				}
			}

			// An empty queue with items listed in normal mode only shows a toast. With nothing
			// listed, or in game mode, it goes straight to the result with 0.
			if (queue.size() == 0) {
				if (this.apps.size() != 0 && !gameBoost)
					Toast.makeText(PowerBoostActivity.this, getString(R.string.ql), Toast.LENGTH_SHORT).show();
				else
					showResult(0);
				return;
			}

			stopRequested = false;
			boosting = true;
			appAdapter.notifyDataSetChanged();
			// A failure to add the overlay is only logged, and boosting goes ahead without it.
			try { windowManager.addView(gameView == null ? overlayView : gameView, overlayParams); } catch (Exception ignore) { ignore.printStackTrace(); }
			// The 800 ms delay gives the overlay time to appear before the first details page
			// opens.
			this.handler2.postDelayed(new Runnable() {
			  public void run() {

				  // show first item in queue, others keep pending in queue
				  showItem(queue.get(0));
				  // running must be true before timerTask starts, or its loop ends at once.
				  running = true;
				  handler.post(timerTask);
			  }
			}, 800);
		} else {
			ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog.setMessage(getString(R.string.cn));
			confirmDialog.setListener(this);
			confirmDialog.show();
		}
	}

	/**
	 * Adds one row per queued item to j7, in queue order, so case 5 can grey out and remove child
	 * 0 as each item ends. It needs queue already filled, which is why case 2 calls startBoosting
	 * first.
	 */
	private void addQueueViews() {
		LinearLayout queue = (LinearLayout)gameView.findViewById(R.id.j7);

		//add app to queue
		for(SelectableItem app: this.queue) {
			View view = this.getLayoutInflater().inflate(R.layout.gb, queue, false);
			view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			AQuery finder = new AQuery(view);

			View icon = finder.id(R.id.y3).image(AppIconLoader.getIcon(this, app.path)).getView();
			icon.startAnimation(this.fadeInAnimation);

			finder.id(R.id.y4).text(app.label);
			finder.id(R.id.y5).text(FileSizeFormatter.formatSizeWithUnit(app.weight));
			queue.addView(view);
		}
	}

	/**
	 * Uses a separate key from "lastpowerboosttime", which is written when boosting starts; this
	 * one is written in case 3 when a run ends.
	 */
	private void saveLastBoostTime() {
		SharedPreferences.Editor editor = ApplicationEx.getPrefs((Context)this).edit();
		editor.putLong("lasttime_autostart_boost", System.currentTimeMillis());
		editor.apply();
	}

	private void animateProgress(){
		// Fills both progress bars from 0 to 100 over 1000 ms after a 100 ms delay. It is purely
		// visual and not tied to the app actually stopping.
		ValueAnimator animation = ValueAnimator.ofFloat(0, 100);
	    animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	            final float progress = (Float) animation.getAnimatedValue();
	            overlayPanel.progressBar.setProgress(progress);
	            mainPanel.progressBar.setProgress(progress);
	        }
	    });
	    animation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {}
		});

		animation.setStartDelay(100);
		animation.setDuration(1000);
	    animation.start();

	}

	/**
	 * Called from onActivityResult after the user returns from service settings. It repeats
	 * startBoosting's steps, but its empty-queue branch has no game check and shows the result
	 * when a run is already going.
	 */
	private void restartBoost(){

		if(!PowerAccessibilityService.isEnabled(getApplicationContext())) {
			ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog.setMessage(getString(R.string.cn));
			confirmDialog.setListener(this);
			confirmDialog.show();
		}else {
			Date tomorrow = new Date();

			// Stores the current time, taken from the new Date, as the last boost start.
			ApplicationEx.getPrefs((Context)this).edit().putLong("lastpowerboosttime", tomorrow.getTime()).apply();

			//fill queue
			this.queue.clear();
			for (int i = 0; i < this.apps.size(); i++) {
				SelectableItem item = this.apps.get(i);
				if(item.selected) {
					this.queue.add(item);
					++this.totalCount;
				}
			}

			// With items listed, a toast appears only while no run is active; with an empty list
			// it goes straight to the result.
			if( queue.size() == 0 ) {
				if( this.apps.size() != 0 ) {
					if( !running )

						Toast.makeText(PowerBoostActivity.this, getString(R.string.ql), Toast.LENGTH_SHORT).show();

					else
						showResult(0);
				}

				else
					showResult(0);


				return;
			}

			stopRequested = false;
			boosting = true;
			appAdapter.notifyDataSetChanged();
			try { windowManager.addView(gameView == null ? overlayView : gameView, overlayParams); } catch (Exception ignore) { ignore.printStackTrace(); }
			this.handler2.postDelayed(new Runnable() {
			  public void run() {

				  // show first item in queue, others keep pending in queue
				  showItem(queue.get(0));
				  running = true;
				  handler.post(timerTask);
			  }
			}, 800);
		}
	}

	/**
	 * Acts as a fallback step timer. It waits up to 15 s on its own monitor and, if still running,
	 * advances as if the service had reported. case 3 calls notifyAll on the same monitor when
	 * boosting ends, so the wait ends early and the loop exits.
	 */
	private final Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			while(running){
				synchronized (timerTask) {
					try{
						// move on to the next queue item every 15s while running
						timerTask.wait(15000L);
						// Null context and intent are fine because delayReceiver.onReceive reads
						// neither.
						if( running ) delayReceiver.onReceive(null, null);

					}catch(Exception e){e.printStackTrace();}
				}
			}
		}
	};

	/**
	 * Shows apps; its checkboxes drive each item's selected flag and the selected count in
	 * handler2.
	 */
	private BaseAdapter appAdapter = new BaseAdapter() {

		@Override
		public int getCount(){
			return apps.size();
		}

		@Override
		public Object getItem(int i){
			return apps.get(i);
		}

		@Override
		public long getItemId(int i){
			return i;
		}

		@Override
		public View getView(int i, View recycle, ViewGroup parent){
			// The holder is made once per new row and reused when the row is recycled.
			if (recycle == null) {
				recycle = getLayoutInflater().inflate(R.layout.fx, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView)recycle.findViewById(R.id.y6);
				holder.checkBox = (CheckBox)recycle.findViewById(R.id.a4b);
				holder.label = (TextView)recycle.findViewById(R.id.y9);
				// Putting the checkbox in the icon's tag lets an icon tap act as a checkbox tap.
				holder.icon.setTag(holder.checkBox);
				holder.icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if( boosting ) return;
						CheckBox checkBox = (CheckBox)v.getTag();
						if (checkBox != null)
							checkBox.performClick();
					}
				});
				recycle.setTag(holder);
			}

			ViewHolder holder = (ViewHolder)recycle.getTag();
			final SelectableItem item = apps.get(i);
			// The listener is set again on every bind because a recycled row may belong to a
			// different item. setChecked at the end then fires no count change, since
			// item.selected already equals the new state.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton view, boolean isChecked) {
					if (item.selected != isChecked){
						item.selected = isChecked;
						// Sends +1 or -1 to case 1, which keeps the on-screen count.
						handler2.obtainMessage(1, item.selected ? 1 : -1, -1).sendToTarget();

						// A LabelItem event is posted when an app is checked, a TextBox event when
						// it is unchecked.
						if(isChecked) EventBus.getDefault().post(new LabelItem(item.path));
						else EventBus.getDefault().post(new TextBox(item.path));
					}
				}
			});

			holder.icon.setImageDrawable(item.icon);
			holder.label.setText(item.label);
			holder.checkBox.setChecked(item.selected);
			((View)holder.checkBox.getParent()).setVisibility(boosting ? View.GONE : View.VISIBLE);
			return recycle;
		}

		class ViewHolder {
			ImageView icon;
			CheckBox checkBox;
			TextView label;
		}
	};

	/** handle result from power service */
	private Handler handler2 = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		// Running selected count, the sum of every case 1 delta minus the deselections made in
		// case 2.
		private int total;

		@Override
		public boolean handleMessage(Message message) {
			String txt;
			switch (message.what) {
			case 1: // app count
				// For example, detect sends 5 and it shows 5; unchecking one app sends -1 and it
				// shows 4.
				total += message.arg1;
				mainPanel.count.setText(String.valueOf(total));
				overlayPanel.count.setText(String.valueOf(total));

				// Uses the singular label for 0 and 1 and the plural for everything else.
				txt = total == 1 || total == 0 ? "App" : "Apps";
				mainPanel.countUnit.setText(txt);
				overlayPanel.countUnit.setText(txt);
				break;

			// Sent by detect before message 1, so in game mode the deselections below act on a
			// total that is still 0. For example, going -2 and then +6 gives 4.
			case 2: // ready to display

				// when boost game mode, remove the game app from app lists
				// and never select this app itself
				if( gameBoost ) {
					// Drops the game itself from the list and unselects this app's own package, so
					// neither is boosted.
					SelectableItem item = null;
					for (SelectableItem app : apps) {
						if( app.path.equals(getIntent().getStringExtra("gamepackage")) )
							item = app;
						// always ignore boost this app
						if( app.path.equals(getPackageName()) && app.selected ) {
							app.selected = false;
							--total;
						}
					}
					if( item != null ) {
						if( item.selected ) --total;
						apps.remove(item);
					}

				}
				// The order comes from SelectableItem's own natural ordering.
				Collections.sort(apps);
				bindAdapter(appAdapter);

				mainPanel.actionButton.setEnabled(true);
				mainPanel.actionButton.setText(getResources().getString(R.string.ec));
				// Shows the number of listed apps, not the selected count that case 1 keeps.
				updateCount(apps.size());

				if (apps.size() != 0) {
					// The same value is passed for both arguments, and the returned array is read
					// as its red, green and blue parts.
					int[] colors = TaskActivity.getProgressColors((int)memoryBefore, (int)memoryBefore);
					mainPanel.count.setTextColor(Color.rgb(colors[0], colors[1], colors[2]));
					overlayPanel.count.setTextColor(Color.rgb(colors[0], colors[1], colors[2]));

					// ready is set only when at least one app is listed.
					ready = true;
				}

				// Game mode starts boosting without waiting for a tap.
				if (gameBoost) {
					TextView queue = ((TextView)gameView.findViewById(R.id.j5));
					queue.setText("");
					queue.setVisibility(View.VISIBLE);
					((TextView)gameView.findViewById(R.id.j0)).setText(R.string.dt);
					startBoosting();
					addQueueViews();
				}
				break;

			// Advances to the next item. It runs on the main looper and holds the same monitor as
			// timerTask.
			case 3: // next app
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						synchronized (timerTask) {
							SelectableItem item = currentApp;
							// A null currentApp means nothing is being boosted, so a stray message
							// is ignored.
							if(item == null) return;
							++boostedCount;
							if (gameBoost) {
								freedBytes += item.weight;
								((TextView)gameView.findViewById(R.id.j5)).setText(getString(
										R.string.j5,
										boostedCount,
										totalCount,
										FileSizeFormatter.formatSizeWithUnit(freedBytes)));
							}
							queue.remove(item);
							updateCount(apps.size());
							// The run ends when the queue is empty or stop was requested.
							if (queue.size() == 0 || stopRequested){
								// Closes the details page started with request code 1024 in
								// showItem.
								finishActivity(1024);
								PowerBoostActivity.this.overridePendingTransition(0, 0);
								running = false;

								// Wakes timerTask from its 15 s wait so it sees running is false
								// and returns.
								synchronized(timerTask) { timerTask.notifyAll(); }

								overlayPanel.actionButton.setText(R.string.n8);

								showResult(boostedCount);

								saveLastBoostTime(); // save the last boost time
								if(gameBoost) {
									setContentView(R.layout.al);
									TextView txt = ((TextView)findViewById(R.id.j0));
									if(txt != null) txt.setText(R.string.ke);
								}

								// The overlay stays 800 ms longer before it is removed; any error
								// on removal is only logged.
								handler2.postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											windowManager.removeView(gameView == null ? overlayView : gameView);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 800);
							}
							else showItem(queue.get(0));
						}
					}
				}, 0);

				break;
			case 4:
				if( gameBoost ){
					gameView.findViewById(R.id.j3).startAnimation(pulseAnimation);
				}
				break;

			// Game-mode step. It greys the first queue row with a zero-saturation filter at half
			// alpha, removes the row (j7's LayoutTransition animates this), then hands over to
			// case 3.
			case 5: // show success feedback and move to next app
				LinearLayout queue = (LinearLayout)gameView.findViewById(R.id.j7);

				if (queue.getChildCount() > 0) {
					View child = queue.getChildAt(0);
					ImageView icon = (ImageView)child.findViewById(R.id.y3);
					ColorMatrix matrix = new ColorMatrix();
					matrix.setSaturation(0);
					ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
					icon.setColorFilter(colorFilter);
					icon.setAlpha(128);
					queue.removeViewAt(0);
				}

				handler2.obtainMessage(3).sendToTarget();

				break;
			}
			return true;
		}
	});

	/** add running apps and services to result */
	private static void collectRunningApps(Context context, HashMap<String, SelectableItem> apps, List<SelectableItem> result, PackageManager manager, ActivityManager am){
		// apps that ignore when boost
		Set<String> ignoredSet = FlashlightController.getProtectedPackages(context);
		// Both protected and ignored packages are skipped only for the small list; ignored ones
		// can still come in through addProcess because loadApps keeps them in the map, unselected.
		ignoredSet.addAll(FlashlightController.getIgnoredPackages(context));

		// running processes
		List<ActivityManager.RunningAppProcessInfo> runningTask = am.getRunningAppProcesses();
		List<ActivityManager.RunningServiceInfo> tempRunningService = am.getRunningServices(Integer.MAX_VALUE);
		// small apps (under 3% of available memory) will be dropped
		List<SelectableItem> small = new ArrayList<SelectableItem>();

		if(runningTask != null )
			for(int i = 0; i < runningTask.size(); i++) {
				ActivityManager.RunningAppProcessInfo r = runningTask.get(i);
				addProcess(context, result, manager, apps, r.processName, r.pid);
				// addProcess runs first, so a package it just added is found in result and
				// addRunningApp leaves it out.
				addRunningApp(context, small, r, null, result, manager, ignoredSet);
			}

		if(tempRunningService != null )
			for(int i = 0; i < tempRunningService.size(); i++) {
				ActivityManager.RunningServiceInfo s = tempRunningService.get(i);
				addProcess(context, result, manager, apps, s.service.getPackageName(), s.pid);
				addRunningApp(context, small, null, s, result, manager, ignoredSet);
			}

		if (small.size() > 0) filterSmallApps(result, small);
	}

	/** add running apps into list */
	private static void addRunningApp(Context ctx, List<SelectableItem> smallApps, ActivityManager.RunningAppProcessInfo r, ActivityManager.RunningServiceInfo s, List<SelectableItem> result, PackageManager manager, Set<String> ignoredSet){
		String process_name = "";
		if (r != null) process_name = r.processName;
		else if (s != null) process_name = s.service.getPackageName();

		try {
			// Drops the process suffix, so "com.example:remote" becomes "com.example" and merges
			// with the main process.
			if (process_name.contains(":"))
				process_name = process_name.split(":")[0];

			if( ignoredSet.contains(process_name) ) return;

			// skip apps already in result
			for (SelectableItem temp : result)
				if (temp.path.equals(process_name))
					return;

			boolean found = false;
			int pos = 0;

			// A package seen again, for example a second process, has its memory added to the same
			// entry.
			for (int i = 0; i < smallApps.size(); i++) {
				if(smallApps.get(i).path.equals(process_name))
				{
					found = true;
					pos = i;
					break;
				}
			}

			if(found) {
				SelectableItem found_app = smallApps.get(pos);
				found_app.weight += MemoryUtil.getProcessMemory(ctx, r != null ? r.pid : s.pid);
			}
			else {
				SelectableItem app_item = new SelectableItem();
				app_item.path = process_name;
				// New small-list entries start selected without consulting the ignored-packages
				// set.
				app_item.selected = true;
				app_item.weight += MemoryUtil.getProcessMemory(ctx, r != null ? r.pid : s.pid);

				if (app_item.icon == null || app_item.label == null) {
					try {
						ApplicationInfo info = manager.getApplicationInfo(app_item.path, 0);
						app_item.label = info.loadLabel(manager);
						app_item.icon = info.loadIcon(manager);
					} catch (Exception ignore){ ignore.printStackTrace(); return; }
				}

				smallApps.add(app_item);
			}
		} catch (Exception ignore){ }
	}

	/** add process into list, if processName was already exists, increase it weight */
	private static void addProcess(Context ctx, List<SelectableItem> result, PackageManager manager, HashMap<String, SelectableItem> apps, String processName, int pid){
		if(processName == null) return;
		if (processName.contains(":")) {
			processName = processName.split(":")[0];
		}
		SelectableItem found = apps.get(processName);
		if(found == null) return;

		if (found.icon == null || found.label == null) {
			try {
				ApplicationInfo info = manager.getApplicationInfo(found.path, 0);
				found.label = info.loadLabel(manager);
				found.icon = info.loadIcon(manager);
			} catch (Exception ignore){ ignore.printStackTrace(); return; }
		}

		if(!found.types.contains(pid) && pid != -1) {
			found.weight += MemoryUtil.getProcessMemory(ctx, pid);
			found.types.add(pid);
		}

		if(!result.contains(found)) result.add(found);
	}

	/** load the apps to display into appsFromProcesses */
	private static void loadApps(Context context, List<SelectableItem> appsFromProcesses, String[] intentData){

		final boolean hasData = intentData != null;
		// With no package names given, the installed list supplies them, using each AppItem's
		// message field as the package name. A null list returns with nothing added.
		if (!hasData){
			IconLoader loader = new IconLoader(context);
			List<AppItem> installed = loader.getApps(0);
			if (installed == null) return;
			// collect the package names
			intentData = new String[installed.size()];
			for (int i = 0; i < intentData.length; i++)
				intentData[i] = installed.get(i).message;
		}

		// apps that ignore when boost
		Set<String> ignoredSet = FlashlightController.getProtectedPackages(context);
		// apps that are not selected by default
		Set<String> whiteSet = FlashlightController.getIgnoredPackages(context);

		HashMap<String, SelectableItem> apps = new HashMap<String, SelectableItem>();

		// collect apps included in intent and set
		for (String path : intentData) {
			// Protected packages never enter the map; ignored ones enter but start unselected.
			if (ignoredSet.contains(path)) continue;
			SelectableItem  app_item = new SelectableItem();
			app_item.path = path;
			app_item.selected = !whiteSet.contains(path);
			apps.put(path, app_item);
		}

		PackageManager manager = context.getPackageManager();
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		// collect all running app
		if( !hasData )
			collectRunningApps(context, apps, appsFromProcesses, manager, am);
		else for (String temp : intentData)
			addProcess(context, appsFromProcesses, manager, apps, temp, -1);
	}

	@Override
	protected View createContentView(ViewGroup parent){
		ViewGroup content;

		// gameBoost boost
		if (gameBoost)
			content = (ViewGroup)this.getLayoutInflater().inflate(R.layout.ak, parent, false);

		// normal boost
		else
			content = (ViewGroup)this.getLayoutInflater().inflate(R.layout.a5, parent, false);

		mainPanel = new PowerBoostViews(this, content);
		return content;
	}

	@Override
	public void onConfirmed() {
		// SettingsOpenedEvent is posted one second later, and only if openSettings reports the
		// settings page opened.
		if(PowerAccessibilityService.openSettings(this)) {
			this.handler2.postDelayed(new Runnable() {
			    public void run() {
			    	EventBus.getDefault().post(new SettingsOpenedEvent());
			    }
			}, 1000);
		}
	}

	@Override
	protected void prepare(Bundle savedInstanceState) {

		Intent intent = this.getIntent();

		// overlayView is inflated from the normal layout in both modes; in game mode it is also
		// what this class's findViewById searches.
		overlayView = (ViewGroup)this.getLayoutInflater().inflate(R.layout.a5, null);

		this.gameBoost = intent.getBooleanExtra("boost_game", false);
		if( this.gameBoost ){
			TextView title  = ((TextView)super.findViewById(R.id.a57));
			title.setText(R.string.oi);

			this.gameView = (ViewGroup)this.getLayoutInflater().inflate(R.layout.ak, null);
			// The activity shows the game layout, while gameView is a separate copy used as the
			// overlay. That is why icons and animations are set on both.
			this.setContentView(R.layout.ak);

			ImageView gameIcon = (ImageView)this.gameView.findViewById(R.id.j4);
			gameIcon.setImageDrawable(AppIconLoader.getIcon(this, getIntent().getStringExtra("gamepackage")));

			gameIcon = (ImageView)super.findViewById(R.id.j4);
			gameIcon.setImageDrawable(AppIconLoader.getIcon(this, getIntent().getStringExtra("gamepackage")));

			((LinearLayout)this.gameView.findViewById(R.id.j7)).setLayoutTransition(new LayoutTransition());

			// booting animation
			this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.a3);
			this.pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.v);
		}

		AQuery f = new AQuery(this);

		int bgColor = this.getResources().getColor(R.color.p);

		// init overlay panel
		new AQuery(this.overlayView).id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(0xffffffff));


		// animation for boost game mode
		if( this.gameBoost ){
			super.findViewById(R.id.j3).startAnimation(this.pulseAnimation);
			this.gameView.findViewById(R.id.j3).startAnimation(this.pulseAnimation);

		}
		// normal boost: colors and back button
		else{
			((View)this.overlayView.findViewById(R.id.cn).getParent()).setBackgroundColor(bgColor);
			((View)this.overlayView.findViewById(R.id.d1).getParent()).setBackgroundColor(bgColor);

			// set back button
			f.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(0x0fffffff)).
				clicked(new View.OnClickListener() { public void onClick(View v) { onBackPressed(); } });

		}

		// A missing or empty package list leaves packageNames null, so detect scans running apps.
		this.packageNames = intent != null ? intent.getStringArrayExtra("intent_data") : null;

		if (this.packageNames != null && this.packageNames.length == 0)
			this.packageNames = null;

		this.overlayPanel = new PowerBoostViews(this, this.overlayView);

		this.windowManager = (WindowManager)this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// A full-screen, translucent, non-focusable overlay; because it is not focusable, key
		// input still goes to the window underneath.
		this.overlayParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.MATCH_PARENT,
    			  WindowManager.LayoutParams.MATCH_PARENT,
    			  WindowManager.LayoutParams.TYPE_PHONE,
    			  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
    			  PixelFormat.TRANSLUCENT);
		this.overlayView.findViewById(R.id.dq).setVisibility(View.VISIBLE);
		this.overlayView.setVisibility(View.VISIBLE);
		this.overlayPanel.actionButton.setEnabled(true);
		this.overlayPanel.actionButton.setText(R.string.e3);

		// Removed again in onDestroy; the service's broadcasts reach delayReceiver in between.
		PowerAccessibilityService.addReceiver(this, this.delayReceiver);

		// Slides from half the parent's width to the icon's own place over 400 ms; when it ends,
		// animateProgress starts.
		this.slideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		this.slideAnimation.setDuration(400);
		this.slideAnimation.setRepeatCount(0);
		this.slideAnimation.setInterpolator(new LinearInterpolator());
		this.slideAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) { animateProgress(); }
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});

		((TextView)this.findViewById(R.id.cn)).setText(this.getString(gameBoost ? R.string.j3 : R.string.vn));
		((TextView)this.overlayView.findViewById(R.id.cn)).setText(this.getString(gameBoost ? R.string.j3 : R.string.vn));
		((View)this.overlayView.findViewById(R.id.cn).getParent()).setBackgroundColor(bgColor);
		((View)this.overlayView.findViewById(R.id.d1).getParent()).setBackgroundColor(bgColor);
		f.id(R.id.d0).image(DrawableLoader.load(this, R.xml.o).tint(0xffffffff));

		// Notification launches are logged together with their "customCommand" value.
		if(fromWarning == 1 ) {
			int flag = getIntent().getIntExtra("customCommand", 0);
			Analytics.getInstance().logButtonClick(String.format("Notification-PowerBoostActivity-%d", flag));
		}


	}

	/** detect running apps and post them to the handler */
	@Override
	protected void detect() {
		long time = System.currentTimeMillis();
		this.memoryBefore = MemoryUtil.getAvailableMemory(ApplicationEx.getInstance());
		this.apps.clear();
		loadApps(this, this.apps, this.packageNames);

		// Filling packageNames from the results lets arg1 of message 2 carry the count of apps
		// found.
		if (this.packageNames == null) {
			this.packageNames = new String[apps.size()];
			for (int i = 0; i < apps.size(); i++)
				this.packageNames[i] = apps.get(i).path;
		}

		int sum = 0;
		int selectedCount = 0;
		for (int i = 0; i < apps.size(); i++) {
			SelectableItem temp = apps.get(i);
			sum += temp.weight;
			if (temp.selected) selectedCount++;
		}

		final long elapsed = System.currentTimeMillis() - time;
		final long delay = 2000;
		// Keeps detection on screen for at least 2 s; for example, 700 ms of loading sleeps a
		// further 1300 ms.
		if (elapsed < delay) SystemClock.sleep(delay - elapsed);
		// Message 2 must come before message 1, because case 2's deselections count down from 0
		// before case 1 adds the selected count.
		this.handler2.obtainMessage(2, this.packageNames.length, sum).sendToTarget();
		this.handler2.obtainMessage(1, selectedCount, -1).sendToTarget();
	}

	/**
	 * True from the first showItem until case 3 ends the run; it keeps timerTask looping and
	 * changes what the overlay button does.
	 */
	private boolean running;
	/**
	 * Enforces a minimum time on screen per item, 3000 ms normally and 1000 ms in game mode. For
	 * example, a report 1200 ms after startTime in normal mode waits 1800 ms before message 3, and
	 * a report after 3500 ms sends it at once.
	 */
	BroadcastReceiver delayReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			handlerThread.interrupt();

			long timetoStart = gameBoost ? 1000 - (System.currentTimeMillis() - startTime) : 3000 - (System.currentTimeMillis() - startTime);


			// for game boost mode
			if( gameBoost ){
				// Game mode goes through case 5 so the queue row is greyed before case 3 runs;
				// with no gameView nothing is sent.
				if(gameView != null) {
					if( timetoStart > 0 ) {
						handler2.postDelayed(new Runnable() {
							@Override
							public void run() {
								handler2.obtainMessage(5).sendToTarget();
							}
						}, timetoStart);
					}else handler2.obtainMessage(5).sendToTarget();

				}

				return;
			}

			if( timetoStart > 0 ) {
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler2.obtainMessage(3).sendToTarget();
					}
				}, timetoStart);
			}else handler2.obtainMessage(3).sendToTarget();
		}
	};

	private BroadcastReceiver homeKeyReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// hook for Home button click
		homeKeyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String reason = intent.getStringExtra("reason");
				if ("homekey".equals(reason)) {
					EventBus.getDefault().post(new SettingsLeftEvent());
				}
			}
		};

		registerReceiver(homeKeyReceiver, new IntentFilter( Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	 }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1586:
			EventBus.getDefault().post(new SettingsLeftEvent());
			if( PowerAccessibilityService.isEnabled(getApplicationContext()) ) {
				restartBoost();
			}
			break;
		}
	}

	/** destroy */
	@Override
	protected void onDestroy() {
		// Only messages 1 to 3 are removed; messages 4 and 5 and posted runnables stay on
		// handler2.
		this.handler2.removeMessages(1);
		this.handler2.removeMessages(2);
		this.handler2.removeMessages(3);
		PowerAccessibilityService.removeReceiver(this, this.delayReceiver);
		this.handler.removeCallbacksAndMessages(null);
		// Clears and stops the base class handler's looper, which timerTask was posted to.
		this.handler.getLooper().quit();
		super.onDestroy();

		// Unregisters the home-key receiver that onCreate registered.
		if( homeKeyReceiver != null )
			unregisterReceiver(homeKeyReceiver);

	}

	@Override
	public View findViewById(int id){
		// In game mode every findViewById on this activity, including calls from the base class,
		// searches overlayView; super.findViewById is the only way to reach the activity's own
		// layout.
		return gameBoost ? overlayView.findViewById(id) : super.findViewById(id);
	}


	@Override
	public void onBackPressed() {
		// Back does nothing in game mode. Otherwise it returns to MainActivity when opened from a
		// warning or the toolbar, then finishes.
		if(!gameBoost) {
			if( fromWarning == 1 || fromToolBar == 1 ) {
				Intent intent = new Intent(this, com.cyterex.clean.activity.MainActivity.class);
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(intent);
			}

			finish();
		}
	};

	@Override
	public void onClick(View v) {
		if (v == this.mainPanel.actionButton) {
			startBoosting();
		}

		else if (v == this.overlayPanel.actionButton) {
			// While running, the overlay button only asks to stop after the current item; when
			// idle, it removes the overlay.
			if (running) {
				stopRequested = true;
			}else {
				try {
					windowManager.removeView(overlayView);
				} catch (Exception e) { }
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Logs a count event under this class's simple name each time the activity resumes.
		Analytics.getInstance().logCountEvent(getClass().getSimpleName());
	}
}
