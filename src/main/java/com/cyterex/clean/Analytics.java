/*
 * Sends app analytics to both Firebase Analytics and the Facebook app-events logger through one
 * shared instance. init must run first: it creates both clients, then tags the user with a lasting
 * random id kept in SharedPreferences and with the app's channel. Until init has run, every
 * logging method finds both clients null and does nothing. Each backend call is wrapped on its
 * own, so an exception from one is printed and the other still receives the event.
 */
package com.cyterex.clean;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.cyterex.util.AppVersionUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.UUID;

public class Analytics
{
    /**
     * Created when the class loads, so getInstance never returns null and needs no lazy setup.
     */
    private static Analytics instance = new Analytics();
    private FirebaseAnalytics firebase;
    private AppEventsLogger facebook;

    private Analytics()
    {

    }

    public synchronized static Analytics getInstance()
    {
        return instance;
    }

    /**
     * Returns the id stored under key "uid" in the private "uid" preferences file, creating and
     * saving a random UUID the first time; later calls, across restarts, return the same string
     * until app data is cleared.
     */
    private String getOrCreateUid(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("uid", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", "");

        // isEmpty treats both a missing value (the "" default) and an empty stored one as absent,
        // so either produces a new UUID.
        if (TextUtils.isEmpty(uid))
        {
            uid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("uid", uid);
            // apply writes in the background; the new uid is returned at once without waiting for
            // the write.
            editor.apply();
        }

        return uid;
    }

    private void setUserId(String uid)
    {
        if (firebase != null)
        {
            try
            {
                firebase.setUserId(uid);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The Facebook user id is set through a static method, so the logger instance serves only
        // as a sign that init has run.
        if (facebook != null)
        {
            try
            {
                AppEventsLogger.setUserID(uid);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void setChannel(String channel)
    {
        if (firebase != null)
        {
            try
            {
                firebase.setUserProperty("channel", channel);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (facebook != null)
        {
            try
            {
                Bundle params = new Bundle();
                params.putString("channel", channel);

                AppEventsLogger.updateUserProperties(params, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports a purchase to both backends, always in US dollars; purchasedItem goes to Firebase as
     * "origin" and to Facebook as "source".
     */
    public void logPurchase(double value, String purchasedItem)
    {
        if (firebase != null)
        {
            try
            {
                Bundle params = new Bundle();
                params.putDouble("value", value);
                params.putString("currency", "USD");
                params.putString("origin", purchasedItem);
                firebase.logEvent("ecommerce_purchase", params);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (facebook != null)
        {
            try
            {
                Bundle params = new Bundle();
                params.putString("source", purchasedItem);
                // BigDecimal.valueOf goes through the double's string form, so 0.99 becomes
                // exactly 0.99 rather than its binary approximation.
                facebook.logPurchase(BigDecimal.valueOf(value), Currency.getInstance("USD"), params);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Firebase is initialized before a client is requested from it, and uid and channel are set
     * only after both clients exist, because setUserId and setChannel skip null clients.
     */
    public void init(Context context)
    {
        FirebaseApp.initializeApp(context);
        firebase = FirebaseAnalytics.getInstance(context);
        facebook = AppEventsLogger.newLogger(context);
        setUserId(getOrCreateUid(context));
        setChannel(AppVersionUtils.getChannel(context));
    }

    public void logNormalEvent(String tag)
    {
        if (firebase != null)
        {
            try
            {
                Bundle params = new Bundle();
                params.putString("item_name", "Normal");
                firebase.logEvent(tag, params);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (facebook != null)
        {
            try
            {
                facebook.logEvent(tag);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The caller's bundle goes unchanged to both backends, so its keys and value types must suit
     * both.
     */
    public void logEvent(String tag, Bundle params)
    {
        if (firebase != null)
        {
            try
            {
                firebase.logEvent(tag, params);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (facebook != null)
        {
            try
            {
                facebook.logEvent(tag, params);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Firebase gets a value of 1 with each event so the events can be summed as a count; Facebook
     * receives only the name.
     */
    public void logCountEvent(String tag)
    {
        if (firebase != null)
        {
            try
            {
                Bundle params = new Bundle();
                params.putLong("value", 1L);
                firebase.logEvent(tag, params);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (facebook != null)
        {
            try
            {
                facebook.logEvent(tag);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each click reaches Firebase as the one event "select_content" with the tag in content_type,
     * e.g. tag "Save" gives "Button-Save"; Facebook instead logs "Button-Save" as its own event
     * name.
     */
    public void logButtonClick(String tag)
    {
        if (firebase != null)
        {
            try
            {
                Bundle params = new Bundle();
                params.putString("item_id", "c0001");
                params.putString("item_name", "Click Button");
                params.putString("content_type", "Button-" + tag);
                firebase.logEvent("select_content", params);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (facebook != null)
        {
            try
            {
                facebook.logEvent("Button-" + tag);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
