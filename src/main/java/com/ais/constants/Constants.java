package com.ais.constants;

/**
 * STORE is a compile-time constant, so classes that read it build its value into their own code.
 */
public class Constants {
    /**
     * The store this build is made for. "2" enables Facebook ads, "6" and "7" get no
     * cross-promotion dialog and no more-apps download.
     */
    public static final String STORE = "1";
}
