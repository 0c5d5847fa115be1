package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google's consent SDK (not served by any registry reached here). The status and
 * the debug geography are kept in SharedPreferences. No location service is asked, so the
 * location is unknown (counted as EEA) unless the debug geography says otherwise.
 */
public class ConsentInformation {
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // Each call gives a new object here, unlike the SDK's single instance. The object's state
        // lives only in preferences.
        return new ConsentInformation(context);
    }

    public void addTestDevice(String deviceId) {
        Log.i("ConsentInformation", "Test device: " + deviceId);
    }

    public void setDebugGeography(DebugGeography geography) {
        preferences.edit().putString("debug_geography", geography.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString("consent_status", status.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return !DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA.name().equals(
                preferences.getString("debug_geography", DebugGeography.DEBUG_GEOGRAPHY_DISABLED.name()));
    }

    /** Answers on the main thread; fails when a publisher id is missing or empty. */
    public void requestConsentInfoUpdate(final String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String id : publisherIds) {
                    if (id == null || id.isEmpty()) {
                        listener.onFailedToUpdateConsentInfo("Invalid publisher id");
                        return;
                    }
                }
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }
}
