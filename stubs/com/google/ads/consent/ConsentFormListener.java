package com.google.ads.consent;

/** Stand-in for Google's consent SDK (not served by any registry reached here). */
public abstract class ConsentFormListener {
    public abstract void onConsentFormLoaded();

    public abstract void onConsentFormOpened();

    public abstract void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    public abstract void onConsentFormError(String reason);
}
