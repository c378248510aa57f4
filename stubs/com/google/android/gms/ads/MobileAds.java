package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for MobileAds of Google Mobile Ads, a service that is not rebuilt here. Initialising
 * only records the app id; no ad network is contacted.
 */
public class MobileAds {

    static final String TAG = "MobileAdsStandIn";

    private static String applicationId;

    public static void initialize(Context context, String applicationId) {
        MobileAds.applicationId = applicationId;
        Log.i(TAG, "initialize " + applicationId);
    }
}
