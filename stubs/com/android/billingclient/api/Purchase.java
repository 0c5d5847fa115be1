package com.android.billingclient.api;

/** Stand-in for Google Play billing (not served by any registry reached here). */
public class Purchase {
    private final String originalJson, signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
