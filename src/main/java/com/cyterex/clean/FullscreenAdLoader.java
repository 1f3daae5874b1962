/*
 * Loads one interstitial ad by trying the networks of the interstitial order one at a time until
 * one loads or all have been tried. load() stores the IDs and placement and sends msgReset;
 * msgNext then calls advance() on the worker thread, which picks loadFacebook or loadAdMob for the
 * current tag. Ad objects are built and loaded on the main looper, while each attempt's 10-second
 * timeout and the settle() check run on the worker, so a result counts only if it arrives before
 * its timeout. The caller gets onLoaded and then onImpression and onDismissed, or else
 * onAllFailed, and destroy() stops the chain and quits the worker thread.
 */
package com.cyterex.clean;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class FullscreenAdLoader {
    /**
     * Position in networkOrder of the network being tried; msgReset sets it to -1 and each
     * advance() increments it, so the first advance() tries index 0.
     */
    private int currentIndex;
    private Context context;
    private FullscreenAdCallback callback;
    /**
     * Captured once in the constructor; only "fb" and "am" lead to a load attempt, and any other
     * tag is skipped.
     */
    private String[] networkOrder;

    private Handler mainHandler;
    private Handler workerHandler;
    private HandlerThread handlerThread;

    // Worker-thread messages; a timeout moves on to the next network in the order
    private final int msgReset = 0;
    private final int msgNext = 1;
    private final int msgQuit = 2;
    private final int msgFacebookTimeout = 3;
    private final int msgAdMobTimeout = 4;

    /**
     * started makes load() take effect only once per loader; cancelled is set only by destroy()
     * and makes advance(), both load methods and the guarded callbacks do nothing.
     */
    private boolean started = false;
    private boolean cancelled = false;

    private String facebookId = null;
    private String adMobId = null;
    private String placement = null;

    public FullscreenAdLoader(Context context, FullscreenAdCallback callback) {
        this.context = context;
        this.callback = callback;
        this.networkOrder = AdConfig.getInterstitialNetworkOrder();

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("Handler");
            handlerThread.start();

            this.workerHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case msgReset:
                            currentIndex = -1;
                            sendEmptyMessage(msgNext);
                            break;
                        case msgNext:
                            advance();
                            break;
                        case msgQuit:
                            // Quitting the looper discards messages still queued, including
                            // pending timeouts, and later sends to workerHandler are not
                            // delivered.
                            handlerThread.quit();
                            break;
                        // Dispatched only if no settle() removed it first; the attempt is
                        // abandoned and the next network is tried, and a later result from that ad
                        // finds no pending timeout in settle() and is ignored.
                        case msgFacebookTimeout:
                            sendEmptyMessage(msgNext);
                            break;
                        case msgAdMobTimeout:
                            sendEmptyMessage(msgNext);
                            break;
                    }
                }
            };
        }
    }

    /**
     * onLoaded runs on the main looper with exactly one non-null argument: the Facebook ad when
     * "fb" won, the AdMob ad when "am" won. onAllFailed also runs on the main looper, once every
     * tag has been tried.
     */
    public interface FullscreenAdCallback {
        void onLoaded(com.facebook.ads.InterstitialAd facebookAd, com.google.android.gms.ads.InterstitialAd adMobAd);
        void onImpression();
        void onDismissed();
        void onAllFailed();
    }

    private void loadAdMob(Context context) {
        final Context finalContext = context;
        // Posted to the main looper, so the AdMob interstitial is created and loaded on the UI
        // thread rather than on the worker.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!cancelled) {
                        // An ID that is null, empty or under 10 characters sends msgNext at once
                        // with no timeout armed; for example, a 9-character ID skips AdMob
                        // entirely.
                        if (!TextUtils.isEmpty(adMobId) && adMobId.length() >= 10) {
                            // Armed before the ad exists, so a listener result that comes quickly
                            // finds it pending; if 10000 ms pass first, the timeout advances the
                            // order instead.
                            workerHandler.sendEmptyMessageDelayed(msgAdMobTimeout, 10000);
                            final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(finalContext);
                            interstitialAd.setAdUnitId(adMobId);
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdImpression() {
                                    Analytics.getInstance().logNormalEvent(placement + "_AMImpression");
                                    if (!cancelled && callback != null) {
                                        callback.onImpression();
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    Analytics.getInstance().logNormalEvent(placement + "_AMLoadFailed");
                                    // A failure advances only while the timeout is still pending,
                                    // so a failure reported after the timeout has fired does not
                                    // cause a second advance.
                                    settle(msgAdMobTimeout, null);
                                }

                                @Override
                                public void onAdLoaded() {
                                    Analytics.getInstance().logNormalEvent(placement + "_AMLoaded");
                                    // onLoaded is wrapped so that settle() can drop it if the
                                    // timeout has already fired; otherwise it is posted to the
                                    // main looper and the chain stops, since no msgNext is sent.
                                    settle(msgAdMobTimeout, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!cancelled && callback != null) {
                                                callback.onLoaded(null, interstitialAd);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onAdClosed() {
                                    Analytics.getInstance().logNormalEvent(placement + "_AMDismiss");
                                    if (!cancelled && callback != null) {
                                        callback.onDismissed();
                                    }
                                }

                                @Override
                                public void onAdClicked() {
                                    Analytics.getInstance().logNormalEvent(placement + "_AMClick");
                                    // An AdMob click also counts as a purchase event of value 0.1
                                    // tagged with the placement plus "_AM"; a Facebook click in
                                    // this class logs only the click event.
                                    Analytics.getInstance().logPurchase(0.1, placement + "_AM");
                                }
                            });

                            AdRequest adRequest = new AdRequest.Builder().build();
                            interstitialAd.loadAd(adRequest);
                        } else {
                            workerHandler.sendEmptyMessage(msgNext);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Because the timeout was armed at the top of the try, an exception from
                    // building or loading the ad is handled like a load failure: settle() removes
                    // the timeout and advances.
                    settle(msgAdMobTimeout, null);
                }
            }
        });
    }

    /**
     * Runs on the worker for each msgNext. With order {"fb", "am"} and both attempts failing, the
     * third call sees index 2, which is not below length 2, so it posts onAllFailed and then
     * destroy() to the main looper.
     */
    private void advance() {
        if (!cancelled) {
            currentIndex++;
            if (networkOrder.length > currentIndex) {
                if (networkOrder[currentIndex].equals("fb")) {
                    loadFacebook(context);
                } else if (networkOrder[currentIndex].equals("am")) {
                    loadAdMob(context);
                } else {
                    // An unknown tag moves to the next index directly through recursion, without a
                    // message round trip.
                    advance();
                }
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAllFailed();
                            destroy();
                        }
                    }
                });
            }
        }
    }

    private void loadFacebook(Context context) {
        final Context finalContext = context;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    // Same gate as for AdMob: an ID that is null, empty or under 10 characters
                    // moves straight to the next network.
                    if (!TextUtils.isEmpty(facebookId) && facebookId.length() >= 10) {
                        try {
                            // Armed inside the try, so an exception from the ad constructor or
                            // from loadAd reaches settle() with this timeout still pending, and
                            // the order advances.
                            workerHandler.sendEmptyMessageDelayed(msgFacebookTimeout, 10000);

                            final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(finalContext, facebookId);
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onAdLoaded(Ad ad) {
                                    Analytics.getInstance().logNormalEvent(placement + "_FBLoaded");
                                    settle(msgFacebookTimeout, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!cancelled && callback != null) {
                                                callback.onLoaded(interstitialAd, null);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    Analytics.getInstance().logNormalEvent(placement + "_FBError");
                                    settle(msgFacebookTimeout, null);
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    Analytics.getInstance().logNormalEvent(placement + "_FBClick");
                                }

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                    Analytics.getInstance().logNormalEvent(placement + "_FBImpression");
                                    if (!cancelled && callback != null) {
                                        callback.onImpression();
                                    }
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    Analytics.getInstance().logNormalEvent(placement + "_FBDismiss");
                                    if (!cancelled && callback != null) {
                                        callback.onDismissed();
                                    }
                                }
                            });

                            interstitialAd.loadAd();
                        } catch (Exception e) {
                            e.printStackTrace();
                            settle(msgFacebookTimeout, null);
                        }
                    } else {
                        workerHandler.sendEmptyMessage(msgNext);
                    }
                }
            }
        });
    }

    /**
     * Runs the check and removal on the worker thread, so it cannot overlap a timeout dispatch.
     * If the attempt is still pending, posts onLoaded to the main looper, or advances when null.
     */
    private void settle(final int timeoutMsg, final Runnable onLoaded) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // hasMessages is the test for a still-pending attempt. For example, onAdLoaded at
                // 4 s finds the timeout queued, removes it and wins; the same callback at 12 s
                // finds the timeout already dispatched, and the late ad never reaches the caller.
                if (workerHandler.hasMessages(timeoutMsg)) {
                    workerHandler.removeMessages(timeoutMsg);
                    if (onLoaded != null) {
                        mainHandler.post(onLoaded);
                    } else {
                        workerHandler.sendEmptyMessage(msgNext);
                    }
                }
            }
        });
    }

	public void destroy() {
        // Only the first call has any effect; attempts posted earlier check cancelled before they
        // would use the cleared context.
        if (!cancelled) {
            cancelled = true;
            context = null;
			
            // msgQuit is appended behind messages already due, so those still run first, but they
            // then find cancelled set and stop.
            if (!workerHandler.hasMessages(msgQuit)) {
                workerHandler.sendEmptyMessage(msgQuit);
            }
        }
    }

	public void load(String facebookIds, String adMobIds, String placement) {
        // A second call, or a call after destroy(), is ignored; the fields are set before msgReset
        // is sent, so the worker reads the new values.
        if (!started && !cancelled) {
            started = true;
            this.facebookId = facebookIds;
            this.adMobId = adMobIds;
			this.placement = placement;
            if (!workerHandler.hasMessages(msgReset)) {
                workerHandler.sendEmptyMessage(msgReset);
            }
        }
    }
}
