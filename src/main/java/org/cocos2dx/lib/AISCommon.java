package org.cocos2dx.lib;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AISCommon {
    public static String MyStore;
    public static String ADMOB_APP_ID;
    public static String account;
    public static boolean enableGDPR;
    public static boolean enableFacebookAd = true;
    public static int UserNPAResponse;
    static Activity activity;

    public AISCommon(Activity activity) {
        AISCommon.activity = activity;
    }

    /**
     * @return the short and the long side of the display, in pixels
     */
    public static int[] getScreenSizeInPixels() {
        // activity is set by the constructor, so an AISCommon must be built before this is called.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The sides are sorted, so orientation does not matter: 1080x1920 and 1920x1080 both give
        // {1080, 1920}.
        return new int[]{Math.min(metrics.widthPixels, metrics.heightPixels),
                Math.max(metrics.widthPixels, metrics.heightPixels)};
    }

    /**
     * Takes the publisher account from the package name, com.account.game, for the dialog
     * web service.
     */
    public static void identifyAccount() {
        String[] parts = AISActivity.instance.getPackageName().split("\\.");
        // "com.account.game" gives "account". A name without dots gives the whole name.
        account = parts.length > 1 ? parts[1] : parts[0];
    }
}
