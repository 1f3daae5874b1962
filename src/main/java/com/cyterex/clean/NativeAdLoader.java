/*
 * Loads one native ad, trying a Facebook native ad or an AdMob native express view in a network
 * order until one loads or every tag has been tried. The constructor sets up a main-looper handler
 * and a worker HandlerThread for each loader; load() records the IDs, the AdMob size and the
 * placement, and msgReset and msgNext then drive advance() on the worker. Each attempt is built on
 * the main looper and has a 10-second timeout on the worker, and settle() lets a result reach the
 * caller only if it beats that timeout. onLoaded hands over either a NativeAd or a
 * NativeExpressAdView, and destroy() follows onAllFailed.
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
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public class NativeAdLoader {
    /**
     * Index into networkOrder of the current attempt; msgReset sets it to -1, so the first
     * advance() tries index 0.
     */
    private int currentIndex;
    private Context context;
    private NativeAdCallback callback;
    /**
     * Either the ad_priority order from AdConfig or an array the caller passes in; advance() reads
     * it on the worker thread and skips any tag other than "fb" and "am".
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

    private boolean started = false;
    private boolean cancelled = false;

    private String facebookId = null;
    private String adMobId = null;
    private String placement = null;

    /**
     * The size given to AdSize for the AdMob view; both are 0 until load() sets them, and no
     * attempt starts before load().
     */
    private int adWidth = 0;
    private int adHeight = 0;

    public NativeAdLoader(Context context, NativeAdCallback callback) {
        // With ad_priority 2 AdMob is tried first; with any other value Facebook is tried first.
        this(context, AdConfig.getAdNetworkOrder(), callback);
    }

    public NativeAdLoader(Context context, String[] networkOrder, NativeAdCallback callback) {
        this.context = context;
        this.callback = callback;
        this.networkOrder = networkOrder;

        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }

        if (this.handlerThread == null || !this.handlerThread.isAlive()) {
            this.handlerThread = new HandlerThread("Handler");
            this.handlerThread.start();

            this.workerHandler = new Handler(this.handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case msgReset:
                            NativeAdLoader.this.currentIndex = -1;
                            sendEmptyMessage(msgNext);
                            break;
                        case msgNext:
                            advance();
                            break;
                        case msgQuit:
                            handlerThread.quit();
                            break;
                        // Fires only when no settle() removed it first; for example, a Facebook ad
                        // that stays silent for 10 s is abandoned and the next tag is tried.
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

    public interface NativeAdCallback {
        void onAllFailed();
        /**
         * Exactly one argument is non-null, and the call is delivered on the main looper.
         */
        void onLoaded(NativeAd NativeAd, NativeExpressAdView NativeAdView);
    }

    private void loadAdMob(Context context) {
        final Context finalContext = context;
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!cancelled) {
                        if (!TextUtils.isEmpty(adMobId) && adMobId.length() >= 10) {
                            final NativeExpressAdView adMobAdView;

                            // Armed before the view is created, so an exception from the view or
                            // from loadAd still finds it pending in settle(), and the order
                            // advances.
                            workerHandler.sendEmptyMessageDelayed(msgAdMobTimeout, 10000);
                            adMobAdView = new NativeExpressAdView(finalContext);
                            adMobAdView.setAdUnitId(adMobId);
                            // AdSize takes the width and height in density-independent pixels, as
                            // passed to load().
                            adMobAdView.setAdSize(new AdSize(adWidth, adHeight));
                            adMobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdImpression() {
                                    Analytics.getInstance().logNormalEvent(placement + "_AMImpression");
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    Analytics.getInstance().logNormalEvent(placement + "_AMLoadFailed");
                                    // A failure and a load both go through settle(); one arriving
                                    // after the 10-second timeout has fired is dropped, because
                                    // the timeout has already moved the order on.
                                    settle(msgAdMobTimeout, null);
                                }

                                @Override
                                public void onAdLoaded() {
                                    Analytics.getInstance().logNormalEvent(placement + "_AMLoaded");
                                    settle(msgAdMobTimeout, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!cancelled && callback != null) {
                                                callback.onLoaded(null, adMobAdView);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onAdClicked() {
                                    Analytics.getInstance().logNormalEvent(placement + "_AMClick");
                                    // Each click also logs a purchase event of 0.1 under the
                                    // placement plus "_AM"; Facebook clicks do the same with
                                    // "_FB".
                                    Analytics.getInstance().logPurchase(0.1, placement + "_AM");
                                }
                            });
                            adMobAdView.loadAd(new AdRequest.Builder().build());
                        } else {
                            workerHandler.sendEmptyMessage(msgNext);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    settle(msgAdMobTimeout, null);
                }
            }
        });
    }

    /**
     * Runs on the worker for each msgNext. With order {"am", "fb"}, the first call tries AdMob at
     * index 0, a failure settles to msgNext and Facebook at index 1, and a second failure leaves
     * index 2 equal to the length, so onAllFailed and destroy() are posted to the main looper.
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
                    // Unknown tags recurse straight to the next index.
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
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    // An ID that is null, empty or under 10 characters skips to the next network
                    // with no timeout armed; an ID of exactly 10 characters is attempted.
                    if (TextUtils.isEmpty(facebookId) || facebookId.length() < 10) {
                        workerHandler.sendEmptyMessage(msgNext);
                        return;
                    }
                    try {
                        workerHandler.sendEmptyMessageDelayed(msgFacebookTimeout, 10000);

                        final NativeAd nativeAd = new NativeAd(finalContext, facebookId);
                        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                            @Override
                            public void onAdLoaded(Ad ad) {
                                Analytics.getInstance().logNormalEvent(placement + "_FBLoaded");
                                settle(msgFacebookTimeout, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!cancelled && callback != null) {
                                            callback.onLoaded(nativeAd, null);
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
                                Analytics.getInstance().logPurchase(0.1, placement + "_FB");
                            }
                        });

                        nativeAd.loadAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                        settle(msgFacebookTimeout, null);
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
                // For example, an AdMob result at 4 s finds the timeout still queued, removes it
                // and wins; the same result at 11 s finds it already dispatched and does nothing.
                if (workerHandler.hasMessages(timeoutMsg)) {
                    workerHandler.removeMessages(timeoutMsg);
                    if (onLoaded != null) {
                        // A win ends the chain: no msgNext is sent, and the worker thread stays up
                        // until destroy() quits it.
                        mainHandler.post(onLoaded);
                    } else {
                        workerHandler.sendEmptyMessage(msgNext);
                    }
                }
            }
        });
    }

    public void destroy() {
        // Only the first call takes effect; attempts posted to the main looper check cancelled
        // before they would use the cleared context.
        if (!cancelled) {
            cancelled = true;
            context = null;
            if (!workerHandler.hasMessages(msgQuit)) {
                workerHandler.sendEmptyMessage(msgQuit);
            }
        }
    }

    public void load(String facebookIds, String adMobIds, int adMobAdWidth, int adMobAdHeight, String placement) {
        // Takes effect once: a repeat call, or one after destroy(), changes nothing. The fields
        // are set before msgReset so that the worker sees them.
        if (!started && !cancelled) {
            started = true;
            this.facebookId = facebookIds;
            this.adMobId = adMobIds;
            this.adWidth = adMobAdWidth;
            this.adHeight = adMobAdHeight;
            this.placement = placement;
            if (!workerHandler.hasMessages(msgReset)) {
                workerHandler.sendEmptyMessage(msgReset);
            }
        }
    }
}
