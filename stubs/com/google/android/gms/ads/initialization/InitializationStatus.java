package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK (not served by any registry reached here). */
public interface InitializationStatus {
}
