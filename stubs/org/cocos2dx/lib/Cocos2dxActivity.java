package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Stand-in for the cocos2d-x engine's activity: no GL view and no native library, only what
 * the game's Java calls.
 */
public class Cocos2dxActivity extends Activity {
    public static Cocos2dxActivity me;
    protected static InterstitialAd interstitialAd;
    private boolean enableVirtualButton = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
        if (!enableVirtualButton) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void setEnableVirtualButton(boolean value) {
        enableVirtualButton = value;
    }

    public void setKeepScreenOn(boolean value) {
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * @return whether an interstitial ad is loaded and ready to show
     */
    public static boolean checkAd() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }
}
