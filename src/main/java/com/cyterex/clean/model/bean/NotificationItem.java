/*
 * Holds one notification entry for display: the source StatusBarNotification, its key, package
 * name, channel, title, subtext and text, an icon bitmap, the PendingIntent, priority and
 * timestamp, plus clearable, ongoing and dismissed flags. It can also carry native ad objects from
 * the com.facebook.ads and Google Mobile Ads libraries. Each private field has a plain getter and
 * setter with no checks, and timestamp is also public.
 */
package com.cyterex.clean.model.bean;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

import com.google.android.gms.ads.NativeExpressAdView;

import java.io.Serializable;

public final class NotificationItem implements Serializable {
    /**
     * The ad slots are independent of the notification fields; an item can hold an ad, a
     * notification or both, and nothing here keeps them in step.
     */
    private com.facebook.ads.NativeAd ad;

    private PendingIntent intent;

    private Bitmap icon;
    private String channel;

    private String key;
    private String packageName;
    private NativeExpressAdView adView;

    private String subtext;
    private String title;
    private String text;

    /**
     * Public and also exposed through getTimestamp and setTimestamp, so writes by either route
     * change the same value.
     */
    public long timestamp;

    private int priority;

    private StatusBarNotification notification;

    /**
     * dismissed and ongoing start false explicitly; clearable also starts false through the Java
     * default.
     */
    private boolean dismissed = false;
    private boolean clearable;
    private boolean ongoing = false;

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long j) {
        this.timestamp = j;
    }

    public final PendingIntent getIntent() {
        return this.intent;
    }

    public final void setIntent(PendingIntent pendingIntent) {
        this.intent = pendingIntent;
    }

    public final Bitmap getIcon() {
        return this.icon;
    }

    public final void setIcon(Bitmap bitmap) {
        this.icon = bitmap;
    }

    public final String getChannel() {
        return this.channel;
    }

    public final void setChannel(String str) {
        this.channel = str;
    }

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String str) {
        this.key = str;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final NativeExpressAdView getAdView() {
        return this.adView;
    }

    public final void setAdView(NativeExpressAdView nativeExpressAdView) {
        this.adView = nativeExpressAdView;
    }

    public final com.facebook.ads.NativeAd getAd() {
        return this.ad;
    }

    public final void setAd(com.facebook.ads.NativeAd ad) {
        this.ad = ad;
    }

    public final String getSubtext() {
        return this.subtext;
    }

    public final void setSubtext(String str) {
        this.subtext = str;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String str) {
        this.text = str;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setPriority(int i) {
        this.priority = i;
    }

    public final boolean isClearable() {
        return this.clearable;
    }

    public final void setClearable(boolean z) {
        this.clearable = z;
    }

    public final boolean isOngoing() {
        return this.ongoing;
    }

    public final void setOngoing(boolean z) {
        this.ongoing = z;
    }

    public final boolean isDismissed() {
        return this.dismissed;
    }

    /**
     * Only records the flag; it does not cancel or remove anything by itself.
     */
    public final void setDismissed(boolean z) {
        this.dismissed = z;
    }

    public final StatusBarNotification getNotification() {
        return this.notification;
    }

    /**
     * Stores the reference only; title, text, key and the other fields are not filled from it and
     * must be set separately.
     */
    public final void setNotification(StatusBarNotification statusBarNotification) {
        this.notification = statusBarNotification;
    }
}
