/*
 * Reads ad unit IDs, update keys and network priorities from Firebase Remote Config. Each getter
 * asks the singleton afresh, so it returns whatever values are active at the time of the call.
 * loadDefaults registers the bundled defaults, and fetchRemoteConfig fetches server values and
 * activates them; until activation, the getters see only those defaults. The three priority values
 * are private and feed only the three order methods, which turn a priority into a two-element
 * array of the tags "am" and "fb" that the ad loaders walk in sequence.
 */
package com.cyterex.clean;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class AdConfig {


    /**
     * Each ID getter returns the string for its own key, or the library's static default when the
     * key has no active value and no default. The loaders accept an ID only if it is non-empty and
     * at least 10 characters long, so a short or missing value makes them skip that network.
     */
    public static String getAdMobAlNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("am_al_native");
    }

    public static String getAdMobDsNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("am_ds_native");
    }

    public static String getAdMobUiNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("am_ui_native");
    }


  public static String getAdMobTrNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("am_tr_native");
    }

    public static String getAdMobNhNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("am_nh_native");
    }


    public static String getAdMobNsNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("am_ns_native");
    }

    public static String getAdMobGbNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("am_gb_native");


    }

    private static int getAdPriority() {
        // getLong returns a long, and intValue keeps only its low 32 bits, so an out-of-range
        // value such as 4294967298 (2^32 + 2) would read here as 2.
        return Long.valueOf(FirebaseRemoteConfig.getInstance().getLong("ad_priority")).intValue();
    }

    private static int getMainNativePriority() {
        return Long.valueOf(FirebaseRemoteConfig.getInstance().getLong("main_native_priority")).intValue();
    }

    private static int getInterstitialPriority() {
        return Long.valueOf(FirebaseRemoteConfig.getInstance().getLong("interstitial_ad_priority")).intValue();
    }

    /**
     * Registers the defaults from R.xml.am. Does nothing when getInstance() returns null.
     */
    public static void loadDefaults() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (remoteConfig != null) {
            // These defaults are what every getter returns until a fetch is activated; called
            // after the first getter, earlier reads would have seen only the library's static
            // defaults.
            remoteConfig.setDefaults(R.xml.am);
        }
    }

    /**
     * Success and failure are each logged as one analytics event. Only success calls activateFetched().
     */
    public static void fetchRemoteConfig() {
        if (FirebaseRemoteConfig.getInstance() != null) {
            // The argument is the cache expiration in seconds: values fetched within the last 3600
            // seconds are served from cache instead of a new request. The listener runs once the
            // task completes, whether it succeeded or failed.
            FirebaseRemoteConfig.getInstance().fetch(3600L)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Fetched values stay inactive until this call; only after it do the
                            // getters, and so any ad IDs and network orders read later, reflect
                            // the server.
                            FirebaseRemoteConfig.getInstance().activateFetched();
                            Analytics.getInstance().logNormalEvent("RemoteConfig_FetchSucceeded");
                        } else {
                            Analytics.getInstance().logNormalEvent("RemoteConfig_FetchFailed");
                        }
                    }
                });
        }
    }

    public static String getRuleUpdateKey() {
        return FirebaseRemoteConfig.getInstance()
            .getString("rule_update");
    }

    public static String getUpdateKey() {
        return FirebaseRemoteConfig.getInstance()
            .getString("update");
    }

    public static String[] getAdNetworkOrder() {
        // Priority 2 puts "am" first; any other value, including 0 when the key is unset and has
        // no default, puts "fb" first. For example, ad_priority 2 gives {"am", "fb"} and 1 gives
        // {"fb", "am"}.
        if (getAdPriority() == 2) {
            return new String[] {
                "am", "fb"
            };
        }
        return new String[] {
            "fb", "am"
        };
    }

    public static String[] getMainNativeNetworkOrder() {
        // Same rule keyed on main_native_priority; a new array is built on every call, so a caller
        // may change the one it gets without affecting later callers.
        if (getMainNativePriority() == 2) {
            return new String[] {
                "am", "fb"
            };
        }
        return new String[] {
            "fb", "am"
        };
    }

    public static String[] getInterstitialNetworkOrder() {
        // FullscreenAdLoader reads this in its constructor, so each loader's order is fixed when
        // it is built.
        if (getInterstitialPriority() == 2) {
            return new String[] {
                "am", "fb"
            };
        }
        return new String[] {
            "fb", "am"
        };
    }

    public static String getFacebookStInterstitialId() {
        return FirebaseRemoteConfig.getInstance()
            .getString("fb_st_interstitial");
    }

    public static String getFacebookMaNativeId() {
        return FirebaseRemoteConfig.getInstance()
            .getString("fb_ma_native");
    }

    public static String getFacebookCrNativeId() {
        return FirebaseRemoteConfig.getInstance()
            .getString("fb_cr_native");
    }


    public static String getFacebookQcNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("fb_qc_native");
    }

    public static String getFacebookQcnNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("fb_qcn_native");
    }

    public static String getFacebookQnNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("fb_qn_native");
    }

    public static String getFacebookAlNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("fb_al_native");
    }

    public static String getFacebookDsNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("fb_ds_native");
    }

    public static String getFacebookUiNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("fb_ui_native");
    }

    public static String getFacebookTrNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("fb_tr_native");
    }

    public static String getFacebookNhNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("fb_nh_native");
    }

    public static String getFacebookNsNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("fb_ns_native");
    }

    public static String getFacebookGbNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("fb_gb_native");
    }

    public static String getAdMobStInterstitialId() {
        return FirebaseRemoteConfig.getInstance()
            .getString("am_st_interstitial");
    }

    public static String getAdMobMaNativeId() {
        return FirebaseRemoteConfig.getInstance()
            .getString("am_ma_native");
    }

    public static String getAdMobCrNativeId() {
        return FirebaseRemoteConfig.getInstance()
            .getString("am_cr_native");
    }

    public static String getEmptyString() {
        return "";
    }


    public static String getAdMobQcnNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("am_qcn_native");
    }

    public static String getAdMobQnNativeId() {
        return FirebaseRemoteConfig.getInstance().getString("am_qn_native");
    }
}
