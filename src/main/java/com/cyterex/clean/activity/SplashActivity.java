/*
 * Plays a splash sequence, then leaves for the main, app lock or device info screen, and may show
 * a fullscreen ad along the way. The title slides down, then the subtitle slides in, then the logo
 * fades in. The end of the fade calls goNext unless an ad is on screen, in which case dismissing
 * the ad calls it. The volatile flags animationDone, navigated and adShown tie the animation and
 * ad callbacks together so navigation happens only once. onCreate reads the intent extras that
 * choose the target before the sequence starts.
 */
package com.cyterex.clean.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterex.clean.AdConfig;
import com.cyterex.clean.Analytics;
import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.FullscreenAdLoader;
import com.cyterex.clean.R;
import com.cyterex.clean.locker.list.AppLockManager;
import com.cyterex.clean.locker.service.AppLockService;
import com.cyterex.clean.service.MainService;

import java.lang.reflect.Method;
import java.util.Locale;

public class SplashActivity extends BaseActivity {
	
	/**
	 * showSplash true targets the main screen; when it is false, fromLock picks the app lock
	 * screen over device info.
	 */
	private boolean showSplash = true, fromLock = false;
	private ImageView logoView;
	private TextView titleView;
	private TextView subtitleView;

	private ApplicationEx app = null;

	private float screenWidth;
	
	private float screenHeight;
	
	private int targetDevice;

	private FullscreenAdLoader adLoader;
	/**
	 * Volatile so a flag written in one callback is seen by a callback running on another thread.
	 */
	private volatile boolean animationDone = false;
	private volatile boolean navigated = false;
	private volatile boolean adShown = false;
	
	private void openAppLock(){
		
		final Intent intent = new Intent(this, AppLockActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("fromlockview", true);
	    startActivity(intent);
	    finish();
	}
	
	private void openDevice() {
		
		final Intent intent = new Intent(this, DeviceInfoActivity.class);
		intent.putExtra("tomain", 1);
	    startActivity(intent);
	    finish();
	}
	
	/**
	 * Last step of the sequence: fades the logo alpha from 0 to 1 over 2000 ms.
	 */
	private void fadeInLogo() {

		final ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);

		va.setInterpolator(new DecelerateInterpolator());
		
	    int mDuration = 2000; //in millis
	    va.setDuration(mDuration);
	    
	    va.addUpdateListener(new AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	logoView.setAlpha((Float) animation.getAnimatedValue());
	        }
	    });
		
	    va.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			    logoView.setAlpha(0);
			    logoView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Setting animationDone first makes a late-loading ad be skipped and lets
				// onAllFailed navigate; while an ad is showing, onDismissed navigates instead.
				animationDone = true;
				if (!adShown) {
					goNext();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		va.start();
	}

	/**
	 * Both the animation end and the ad callbacks can call this; the navigated flag lets only the
	 * first call open a screen.
	 */
	private void goNext() {
		if (navigated) return;
		navigated = true;
		// For example, a launch with todevice 2 and no fromlockview leaves showSplash and fromLock
		// false, so DeviceInfoActivity opens.
		if (showSplash) {
			openMain();
		} else if (fromLock) {
			openAppLock();
		} else {
			openDevice();
		}
	}
	
	private void slideInSubtitle() {

		// Starts one screen width to the left and overshoots slightly past 0 before settling, over
		// 800 ms.
		final ValueAnimator va = ValueAnimator.ofFloat(-this.screenWidth, 0.0f);

		va.setInterpolator(new OvershootInterpolator());
		
	    int mDuration = 800; //in millis
	    va.setDuration(mDuration);
	    
	    va.addUpdateListener(new AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	// A zero-length view animation applies each frame's translation immediately.
	        	subtitleView.animate()
		    	.translationX((Float) animation.getAnimatedValue())
		    	.setDuration(0)
		    	.start();
	        }
	    });
		
	    va.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				subtitleView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				fadeInLogo();
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		va.start();
	
	}

	private void slideInTitle() {

		// First step: drops the title from one screen height above its place over 1500 ms; its end
		// starts the subtitle.
		final ValueAnimator va = ValueAnimator.ofFloat(-this.screenHeight, 0.0f);

		va.setInterpolator(new AccelerateDecelerateInterpolator());
		
	    int mDuration = 1500; //in millis
	    va.setDuration(mDuration);
	    
	    va.addUpdateListener(new AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	titleView.animate()
		    	.translationY((Float) animation.getAnimatedValue())
		    	.setDuration(0)
		    	.start();
	        }
	    });
		
	    va.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				titleView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				slideInSubtitle();
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		va.start();
	}
	
	/**
	 * Closes the notification shade by reflection on the statusbar system service. The method is
	 * named collapse up to SDK 16 and collapsePanels after; any failure is printed and ignored.
	 */
	public void collapseStatusBar() {
		  try {
			  
		        Object statusBarService = getSystemService("statusbar");
		        Method collapse;
		        
		        if(Build.VERSION.SDK_INT <= 16)
		        	collapse = statusBarService.getClass().getMethod("collapse");
		        else 
		        	collapse = statusBarService.getClass().getMethod("collapsePanels");
		        	
		        collapse.invoke(statusBarService);
		    }
		    catch (Exception ex) {

		    	ex.printStackTrace();
		    }
	}

	/**
	 * Starts the background services if the app reports they are not running, then opens
	 * MainActivity, marked fromDesktop when no nonzero tomain extra came in.
	 */
	public void openMain(){
		
		if(!this.app.isServiceRunning()){
			this.startServices(); 
		}

		final Intent intent = new Intent(this, MainActivity.class);
		if(this.getIntent().getIntExtra("tomain", 0) == 0){
			intent.putExtra("fromDesktop", true);
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();
	}
	
	protected void startServices() {
    	
    	this.startService(new Intent(this,MainService.class));
		
		// Lock app
		if(AppLockManager.getLockedApps(this).size()>0){
			AppLockService.startMonitor(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because window features cannot be requested once content
		// is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.app = (ApplicationEx) getApplication();

		setContentView(R.layout.fu);

		logoView = (ImageView) findViewById(R.id.a49);
		titleView = (TextView) findViewById(R.id.e4);
		subtitleView = (TextView) findViewById(R.id.a4_);

		final Intent intent = getIntent();
		if(intent != null){
			// A nonzero tomain collapses the status bar and keeps the main target; todevice is
			// read only when tomain is absent or 0.
			if(intent.getIntExtra("tomain", 0) != 0){
				this.collapseStatusBar();
			}else{
				targetDevice = intent.getIntExtra("todevice", 0);
				if(targetDevice != 0){
					
					Analytics.getInstance().logButtonClick("StatusBar-Temperature");
					
					showSplash = false;
				    this.collapseStatusBar();
				}
			}
			
			// fromlockview overrides both cases above and sends the flow to the lock screen.
			fromLock = intent.getBooleanExtra("fromlockview", false);
			if(fromLock){
				showSplash = false;
			}
		}
		
		try {
			// Sets temp_type to "1" once, only when no value exists and the default locale is
			// en-US.
			if (!ApplicationEx.getPrefs(this).contains("temp_type") 
	        		&& Locale.getDefault().getLanguage().equals("en") 
	        		&& Locale.getDefault().getCountry().equals("US")){
				
				final Editor editor = ApplicationEx.getPrefs(this).edit();
			    editor.putString("temp_type", "1");
				editor.apply();
	        }
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.screenHeight = dm.heightPixels;
		this.screenWidth = dm.widthPixels;

		
		slideInTitle();

		// Load a fullscreen ad at most every 15 minutes and not within 5 minutes of the first launch
		long lastSplashAdTime = ApplicationEx.getPrefs(this).getLong("splash_ad_time", 0L);
		long firstLaunchTime = ApplicationEx.getPrefs(this).getLong("first_launch_time", 0L);
		long now = System.currentTimeMillis();
		// A missing time reads as 0, so that half of the check passes. If the last ad was 10
		// minutes ago, the 15 minute limit fails, no loader is made and the animation alone
		// navigates.
		if (now - lastSplashAdTime > 15 * 60 * 1000L && now - firstLaunchTime > 5 * 60 * 1000L) {
			adLoader = new FullscreenAdLoader(this, new FullscreenAdLoader.FullscreenAdCallback() {
				@Override
				public void onLoaded(com.facebook.ads.InterstitialAd fbAd, com.google.android.gms.ads.InterstitialAd adMobAd) {
					// An ad that arrives after the animation ended or after navigation is not
					// shown; the Facebook ad wins when both are present.
					if (animationDone || navigated) return;
					if (fbAd != null) {
						adShown = true;
						fbAd.show();
					} else if (adMobAd != null) {
						adShown = true;
						adMobAd.show();
					}
				}

				@Override
				public void onImpression() {
					adShown = true;
					final Editor e = ApplicationEx.getPrefs(SplashActivity.this).edit();
					e.putLong("splash_ad_time", System.currentTimeMillis());
					e.apply();
				}

				@Override
				public void onDismissed() {
					goNext();
				}

				@Override
				public void onAllFailed() {
					// If the animation is still running, its end navigates because adShown stays
					// false.
					if (animationDone) {
						goNext();
					}
				}
			});
			adLoader.load(AdConfig.getFacebookStInterstitialId(), AdConfig.getAdMobStInterstitialId(), "SplashAd");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adLoader is null when the time gate skipped loading.
		if (adLoader != null) adLoader.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Analytics.getInstance().logCountEvent(getClass().getSimpleName());
	}
}
