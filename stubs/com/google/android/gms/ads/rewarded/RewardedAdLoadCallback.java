package com.google.android.gms.ads.rewarded;

/** Stand-in for the Google Mobile Ads SDK (not served by any registry reached here). */
public abstract class RewardedAdLoadCallback {
    public abstract void onRewardedAdLoaded();

    public abstract void onRewardedAdFailedToLoad(int errorCode);
}
