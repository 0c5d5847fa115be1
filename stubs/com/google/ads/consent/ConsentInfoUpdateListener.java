package com.google.ads.consent;

/** Stand-in for Google's consent SDK (not served by any registry reached here). */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
