package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play billing (not served by any registry reached here). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
