package com.google.android.gms.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by any registry reached here). No ad is
 * served here: every load reports no fill on the main thread.
 */
public class RewardedAd {
    public static final int ERROR_CODE_NO_FILL = 3;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
