package com.android.billingclient.api;

/** Stand-in for Google Play billing (not served by any registry reached here). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
