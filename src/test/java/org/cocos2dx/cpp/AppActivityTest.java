/*
 * Robolectric tests of how AppActivity starts up. They check what launch stores and sets, the path
 * through the ad consent form into ad setup, billing and the delayed download, and the banner's
 * placement and visibility. Each test builds fresh activities on top of the statics that
 * AppTestBase resets, and steps the main looper with idle to reach the timed steps.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.gameimake.magicwomenhousecleaning.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.gms.ads.AdView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.cocos2dx.lib.AISActivity;
import org.cocos2dx.lib.AISCommon;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppActivityTest extends AppTestBase {
    @Test
    public void launchKeepsTheActivityReadsTheScreenAndStartsTheDialogTask() {
        // launch drives the whole lifecycle up to resumed, with AsyncTasks run inline.
        AppActivity activity = launch();
        assertSame(activity, AISActivity.instance);
        assertSame(activity, Cocos2dxActivity.me);
        assertEquals(activity.getString(R.string.admob_App_id), AISCommon.ADMOB_APP_ID);
        // Portrait by default, so the height is the long side.
        assertTrue(activity.screenHeight > activity.screenWidth);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This log line shows that the dialog task ran during start-up.
        assertTrue(logged("Alert", "doInBackground"));

        // A landscape launch swaps the two values, so the stored height and width follow the
        // orientation.
        RuntimeEnvironment.setQualifiers("+land");
        AppActivity landscape = launch();
        assertEquals(activity.screenHeight, landscape.screenWidth);
        assertEquals(activity.screenWidth, landscape.screenHeight);
    }

    @Test
    public void activityThatIsNotTheTaskRootStopsAfterTheBaseOnCreate() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
        // Not the task root: the activity must stop after the base onCreate, leaving instance
        // unset and showing neither the form nor ads.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        idle(200);
        assertSame(controller.get(), Cocos2dxActivity.me);
        assertNull(AISActivity.instance);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(AppActivity.MobileAdsCalledOnce);
    }

    @Test
    public void firstLaunchShowsTheConsentFormAndANonPersonalizedChoiceGoesOn() {
        launch();
        idle(200);
        // With the consent status unknown and no stored choice, the form appears and ads wait for
        // it.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertFalse(AppActivity.MobileAdsCalledOnce);

        // The negative button picks non-personalized ads, which sets UserNPAResponse to 1 and then
        // starts the ads.
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(200);
        assertEquals(1, AISCommon.UserNPAResponse);
        assertTrue(AppActivity.MobileAdsCalledOnce);
    }

    @Test
    public void knownStatusLocationOutsideTheEeaAndFailedUpdateGoOnWithoutTheForm() {
        // A stored choice skips the form and goes straight on to ads.
        consent(ConsentStatus.PERSONALIZED);
        launch();
        idle(200);
        assertTrue(AppActivity.MobileAdsCalledOnce);

        consent(ConsentStatus.UNKNOWN);
        // An unknown status outside the EEA also goes on without asking.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication())
                .setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        AppActivity.MobileAdsCalledOnce = false;
        launch();
        idle(200);
        assertTrue(AppActivity.MobileAdsCalledOnce);

        ConsentInformation.getInstance(RuntimeEnvironment.getApplication())
                .setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        AppActivity.MobileAdsCalledOnce = false;
        // An empty publisher id makes the consent update fail; ads still start, with the default
        // response 0.
        Robolectric.buildActivity(NoPublisherIdActivity.class).setup();
        idle(200);
        assertTrue(logged("Consent form", "onFailedToUpdateConsentInfo"));
        assertTrue(AppActivity.MobileAdsCalledOnce);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, AISCommon.UserNPAResponse);
    }

    @Test
    public void furtherProcessSetsUpBillingUnpaidAdsOnceAndTheMoreAppsDownloadFourSecondsLater() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The single queued 404 answers the delayed more-apps download; the test checks only
            // that the request is made.
            server.enqueue(new MockResponse().setResponseCode(404));
            AppActivity.MoreLiveURL = server.url("/").toString();
            consent(ConsentStatus.PERSONALIZED);
            AppActivity first = launch();
            // Billing has answered by 50 ms, but the banner appears only between 50 and 150 ms.
            idle(50);
            assertTrue(logged("Billing", "Purchases: 0"));
            assertFalse(AISActivity.isPurchased);
            assertNull(find(first, AdView.class));
            idle(100);
            assertNotNull(find(first, AdView.class));
            // At 3950 ms nothing has been requested yet; by 4050 ms the download has asked
            // MoreLiveURL for /moreapps_New.png.
            idle(3800);
            assertEquals(0, server.getRequestCount());
            idle(100);
            assertEquals("/moreapps_New.png", server.takeRequest().getPath());

            // MobileAdsCalledOnce is still true from the first launch, so the second launch adds
            // no banner.
            AppActivity second = launch();
            idle(200);
            assertNull(find(second, AdView.class));
        }
    }

    @Test
    public void bannerIsAtTheTopWithNonPersonalizedRequestsAndHidesAndShows() {
        // NON_PERSONALIZED consent gives UserNPAResponse 1 without the form, so the logged request
        // carries npa=1.
        consent(ConsentStatus.NON_PERSONALIZED);
        AppActivity activity = launch();
        idle(200);
        AdView banner = find(activity, AdView.class);
        // Only the vertical bits are compared, because horizontal centring is added to the
        // gravity.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(activity.getString(R.string.admob_id), banner.getAdUnitId());
        assertTrue(logged("Ads", "Banner " + banner.getAdUnitId() + " AdRequest[Bundle[{npa=1}]]"));

        AppActivity.adhide();
        // adhide and adshow post to the UI thread, so the looper has to run before the check.
        idle(10);
        assertEquals(View.GONE, banner.getVisibility());
        AppActivity.adshow();
        idle(10);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /** An app whose publisher id is empty: the consent update fails. */
    public static class NoPublisherIdActivity extends AppActivity {
        /**
         * Built once and cached; it wraps the real assets, so every other string stays as it is.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources real = super.getResources();
                resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only the publisher id reads as empty.
                        return id == R.string.pubId ? "" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }
}
