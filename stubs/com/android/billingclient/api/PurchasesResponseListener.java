package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play billing (not served by any registry reached here). */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
