package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for InterstitialAd of Google Mobile Ads, a service that is not rebuilt here. Every
 * request is logged (tag "MobileAdsStandIn") and answered with no fill, so an ad is never loaded
 * and show() never shows anything.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(MobileAds.TAG, "loadAd " + adUnitId + " test devices " + adRequest.getTestDevices() + ": no fill");
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i(MobileAds.TAG, "show " + adUnitId + ": no ad loaded");
    }
}
