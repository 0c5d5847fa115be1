package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Google Mobile Ads SDK (not served by any registry reached here). */
public class AdRequest {
    private final Map<Class<?>, Bundle> extras;

    private AdRequest(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapter) {
        return extras.get(adapter);
    }

    /** What a load logs: every extras bundle of the request, since no ad is served here. */
    @Override
    public String toString() {
        return "AdRequest" + extras.values();
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle networkExtras) {
            extras.put(adapter, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
