package com.google.ads.consent;

/** Stand-in for Google's consent SDK (not served by any registry reached here). */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA
}
