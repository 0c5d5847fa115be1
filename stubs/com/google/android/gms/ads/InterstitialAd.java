package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by any registry reached here). No ad is
 * served here: every load reports no fill and the ad never becomes loaded.
 */
public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "Interstitial " + adUnitId + " " + request + ": no fill");
    }

    public boolean isLoaded() {
        // Always false, unlike the real SDK.
        return false;
    }
}
