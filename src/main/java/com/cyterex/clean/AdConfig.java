package com.cyterex.clean;

import com.google.firebase.b.a_2;

/**
 * Static lookups of ad unit IDs, update keys and network order, each read by key.
 */
public class AdConfig {


    public static String getAdMobAlNativeId() {
        return a_2.a().b("am_al_native");
    }

    public static String getAdMobDsNativeId() {
        return a_2.a().b("am_ds_native");
    }

    public static String getAdMobUiNativeId() {
        return a_2.a().b("am_ui_native");
    }


  public static String getAdMobTrNativeId() {
        return a_2.a().b("am_tr_native");
    }

    public static String getAdMobNhNativeId() {
        return a_2.a().b("am_nh_native");
    }


    public static String getAdMobNsNativeId() {
        return a_2.a().b("am_ns_native");
    }

    public static String getAdMobGbNativeId() {
        return a_2.a().b("am_gb_native");


    }

    /**
     * Each priority is read as a long and narrowed to int. Only the value 2 changes the network
     * order.
     */
    private static int getAdPriority() {
        return Long.valueOf(a_2.a().a("ad_priority")).intValue();
    }

    private static int getMainNativePriority() {
        return Long.valueOf(a_2.a().a("main_native_priority")).intValue();
    }

    private static int getInterstitialPriority() {
        return Long.valueOf(a_2.a().a("interstitial_ad_priority")).intValue();
    }

    /**
     * Registers the defaults from R.xml.am. Does nothing when a_2.a() returns null.
     */
    public static void loadDefaults() {
        a_2 remoteConfig = a_2.a();
        if (remoteConfig != null) {
            remoteConfig.a(R.xml.am);
        }
    }

    /**
     * Success and failure are each logged as one analytics event. Only success calls b().
     */
    public static void fetchRemoteConfig() {
        if (a_2.a() != null) {
            a_2.a().a(3600L)
                .a(new com.google.android.gms.b.a_2<Void>() {
                    @Override
                    public void a(com.google.android.gms.b.e<Void> task) {
                        if (task.a()) {
                            a_2.a().b();
                            Analytics.getInstance().logNormalEvent("RemoteConfig_FetchSucceeded");
                        } else {
                            Analytics.getInstance().logNormalEvent("RemoteConfig_FetchFailed");
                        }
                    }
                });
        }
    }

    public static String getRuleUpdateKey() {
        return a_2.a()
            .b("rule_update");
    }

    public static String getUpdateKey() {
        return a_2.a()
            .b("update");
    }

    /**
     * A priority of 2 puts AdMob first. Any other value, including 0, keeps Facebook first. A
     * fresh array is returned on every call.
     */
    public static String[] getAdNetworkOrder() {
        if (getAdPriority() == 2) {
            return new String[] {
                "am", "fb"
            };
        }
        return new String[] {
            "fb", "am"
        };
    }

    /**
     * Same rule as getAdNetworkOrder, driven by main_native_priority.
     */
    public static String[] getMainNativeNetworkOrder() {
        if (getMainNativePriority() == 2) {
            return new String[] {
                "am", "fb"
            };
        }
        return new String[] {
            "fb", "am"
        };
    }

    /**
     * Same rule, driven by interstitial_ad_priority.
     */
    public static String[] getInterstitialNetworkOrder() {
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
        return a_2.a()
            .b("fb_st_interstitial");
    }

    public static String getFacebookMaNativeId() {
        return a_2.a()
            .b("fb_ma_native");
    }

    public static String getFacebookCrNativeId() {
        return a_2.a()
            .b("fb_cr_native");
    }


    public static String getFacebookQcNativeId() {
        return a_2.a().b("fb_qc_native");
    }

    public static String getFacebookQcnNativeId() {
        return a_2.a().b("fb_qcn_native");
    }

    public static String getFacebookQnNativeId() {
        return a_2.a().b("fb_qn_native");
    }

    public static String getFacebookAlNativeId() {
        return a_2.a().b("fb_al_native");
    }

    public static String getFacebookDsNativeId() {
        return a_2.a().b("fb_ds_native");
    }

    public static String getFacebookUiNativeId() {
        return a_2.a().b("fb_ui_native");
    }

    public static String getFacebookTrNativeId() {
        return a_2.a().b("fb_tr_native");
    }

    public static String getFacebookNhNativeId() {
        return a_2.a().b("fb_nh_native");
    }

    public static String getFacebookNsNativeId() {
        return a_2.a().b("fb_ns_native");
    }

    public static String getFacebookGbNativeId() {
        return a_2.a().b("fb_gb_native");
    }

    public static String getAdMobStInterstitialId() {
        return a_2.a()
            .b("am_st_interstitial");
    }

    public static String getAdMobMaNativeId() {
        return a_2.a()
            .b("am_ma_native");
    }

    public static String getAdMobCrNativeId() {
        return a_2.a()
            .b("am_cr_native");
    }

    /**
     * Passing this as an ID makes a loader skip that network, since empty IDs are treated as not
     * configured.
     */
    public static String getEmptyString() {
        return "";
    }


    public static String getAdMobQcnNativeId() {
        return a_2.a().b("am_qcn_native");
    }

    public static String getAdMobQnNativeId() {
        return a_2.a().b("am_qn_native");
    }
}
