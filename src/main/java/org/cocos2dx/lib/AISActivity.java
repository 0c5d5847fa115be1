/*
 * Holds the state behind the game's Android side, most of it static. The native game calls the
 * static methods, which act on the single instance and post view changes through runOnUiThread.
 * Billing setup connects, queries owned in-app purchases and sets isPurchased when a purchase's
 * signature verifies. initializeAdmob adds a banner and loads it, an interstitial and a rewarded
 * ad with one request that carries the non-personalized flag when the user chose it. The more-apps
 * pager is turned by a timer and is shown or hidden through the mainScreen and hideMore methods.
 * scaleUpView overlays the main promotion image.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.gameimax.dialog.AISNewDialog2;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * The game's activity base: billing, ads, the cross-promotion views and the quit dialog.
 */
public class AISActivity extends Cocos2dxActivity {
    /** Package of the maker's store app. */
    public static final String AIS_STORE_PACKAGE = "com.ais.store";
    /**
     * Every static method below dereferences this without a null check (setVisibility checks only
     * the view), so none of them may run before it is set.
     */
    public static AISActivity instance;
    public static boolean shouldShowAlert, shouldShow, isMainScreenForMoreApp, isFromMoreButton, isPurchased;
    public RelativeLayout moreLayout;
    public ViewPager pager;
    public int hGravity = Gravity.LEFT, vGravity = Gravity.CENTER_VERTICAL;
    /** Turns the more-apps pager to its next image every three seconds, round and round. */
    public final CountDownTimer myTimer = new CountDownTimer(60000, 3000) {
        @Override
        public void onTick(long millisUntilFinished) {
            PagerAdapter adapter = pager == null ? null : pager.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                // Wraps to the first page: with 2 pages, page 1 goes to (1 + 1) % 2 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
            }
        }

        @Override
        public void onFinish() {
            // One CountDownTimer run ends after 60000 ms, so restarting here keeps the ticks
            // going.
            start();
        }
    };
    AdView adView;
    BillingClient billingClient;
    String base64EncodedKey;

    public void setupPlayInApp(String base64EncodedKey) {
        this.base64EncodedKey = base64EncodedKey;
        billingClient = BillingClient.newBuilder(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any setup failure no query runs, and isPurchased keeps its value.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                            checkPurchases(purchases);
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here, so the purchase check happens only after a successful
                // initial setup.
                Log.e("Billing", "Billing service disconnected");
            }
        });
    }

    /** A purchase counts only when its signature verifies against the app's public key. */
    void checkPurchases(List<Purchase> purchases) {
        // Tests look for this count, for example "Purchases: 0" for an account with none.
        Log.e("Billing", "Purchases: " + (purchases == null ? 0 : purchases.size()));
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            try {
                // The key is rebuilt for each purchase; a bad key or signature throws, and only
                // that purchase is skipped.
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(base64EncodedKey, Base64.DEFAULT))));
                // The check covers the exact JSON text that was signed; getBytes uses the platform
                // default charset.
                signature.update(purchase.getOriginalJson().getBytes());
                if (signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT))) {
                    // Nothing here resets the flag to false, so one verified purchase keeps it on.
                    isPurchased = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initializeAdmob(int gravity, String bannerId, String interstitialId, String rewardId) {
        // One request object serves all three ad loads, so they share the npa choice made before
        // this call.
        AdRequest request = adRequest();
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerId);
        // gravity picks the vertical edge, for example Gravity.TOP, and the banner is always
        // centred horizontally.
        addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_HORIZONTAL));
        adView.loadAd(request);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialId);
        interstitialAd.loadAd(request);
        // The rewarded ad object is not kept; only the result of its load is logged.
        new RewardedAd(this, rewardId).loadAd(request, new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.e("Ads", "Rewarded ad loaded");
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.e("Ads", "Rewarded ad failed to load: " + errorCode);
            }
        });
    }

    /** The request asks for non-personalized ads once the user chose them. */
    static AdRequest adRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // 1 means the user chose non-personalized ads; any other value leaves the request plain.
        if (AISCommon.UserNPAResponse == 1) {
            Bundle extras = new Bundle();
            // Appears in the request as Bundle[{npa=1}], which the tests check in the banner log.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    public static void adshow() {
        // adView is null until initializeAdmob runs, and setVisibility ignores a null view.
        setVisibility(instance.adView, View.VISIBLE);
    }

    public static void adhide() {
        setVisibility(instance.adView, View.GONE);
    }

    public static void mainScreenTrueG() {
        // shouldShow records the request even when the pager does not exist yet.
        shouldShow = true;
        setVisibility(instance.pager, View.VISIBLE);
    }

    public static void mainScreenFalseG() {
        shouldShow = false;
        // INVISIBLE rather than GONE, so the pager keeps its space in moreLayout.
        setVisibility(instance.pager, View.INVISIBLE);
    }

    public static void hideMoreG() {
        setVisibility(instance.pager, View.INVISIBLE);
    }

    /** The native game calls from its own thread; views change on the UI thread. */
    static void setVisibility(final View view, final int visibility) {
        // Covers calls made before the view exists, such as adhide before the ads are set up.
        if (view == null) {
            return;
        }
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs later on the UI thread, so the change has not happened yet when the caller
                // returns.
                view.setVisibility(visibility);
            }
        });
    }

    /** Shows the main promotion over the game with a scale-up animation; a tap opens its link. */
    public static void scaleUpView() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked at run time on the UI thread; if the service gave no mainImage or setup
                // failed, nothing is shown.
                if (AISNewDialog2.mainBitmap == null) {
                    return;
                }
                ImageView mainView = new ImageView(instance);
                mainView.setImageBitmap(AISNewDialog2.mainBitmap);
                mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        // The overlay is taken out of its parent before the link opens, so it no
                        // longer covers the game when the user comes back.
                        AISNewDialog2.openLink(AISNewDialog2.mainLink);
                    }
                });
                // A new view is added on each call, centred over the game content.
                instance.addContentView(mainView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // Grows from zero to full size around the view's own centre (pivots 0.5, 0.5) over
                // 500 ms.
                ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);
                mainView.startAnimation(animation);
            }
        });
    }

    /** The back key: asks whether to quit the game. */
    public static void onKeyDownG() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(instance)
                        .setMessage("Do you want to quit the game?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes finishes only this activity; No has no listener and just
                                // dismisses the dialog.
                                instance.finish();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
    }

    public static boolean isAisStoreInstalled(Context context) {
        try {
            // Flags 0 ask for no extra package details; any installed version counts as present.
            context.getPackageManager().getPackageInfo(AIS_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
