package com.google.ads.mediation.admob;

/** Stand-in for the Google Mobile Ads SDK (not served by any registry reached here). */
public final class AdMobAdapter {
    // Only its class is used: it keys the extras bundle of an ad request.
    private AdMobAdapter() {
    }
}
