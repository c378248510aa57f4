package com.google.android.gms.ads;

/**
 * Stand-in for AdListener of Google Mobile Ads, a service that is not rebuilt here: callbacks of an
 * interstitial. The stand-in only ever calls onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
