package com.android.billingclient.api;

/** Stand-in for Google Play billing (not served by any registry reached here). */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
