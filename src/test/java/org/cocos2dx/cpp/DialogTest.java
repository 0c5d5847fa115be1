/*
 * Robolectric tests of the cross-promotion parts of AppActivity, with a MockWebServer playing the
 * dialog web service. The dispatcher serves files under stubs/server by request path unless
 * settingsAnswer replaces settings.json. It waits on the answer latch before replying, so a test
 * can hold back every reply. The tests check the pager's size, background, padding and turning,
 * and what the off switches and failures do to the layout. They also cover the dialog task's time
 * limit, the main promotion overlay, the more-apps link and the back-key dialog.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.gameimax.dialog.AISNewDialog2;
import com.gameimax.dialog.MorePagerAdapter2;
import com.google.ads.consent.ConsentStatus;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.cocos2dx.lib.AISActivity;
import org.cocos2dx.lib.AISCommon;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The dialog web service is stubs/server/ (settings.json: main and more on) unless a test answers otherwise. */
public class DialogTest extends AppTestBase {
    static final String MORE_LINK = "https://store.example/apps/more";
    final MockWebServer server = new MockWebServer();
    MockResponse settingsAnswer;
    /**
     * With a count of zero, await returns at once unless a test puts in another latch.
     */
    CountDownLatch answer = new CountDownLatch(0);

    @Before
    public void serve() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Blocks the server thread until the latch opens, which holds up the app's
                // requests.
                answer.await();
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/settings.json") && settingsAnswer != null) {
                    return settingsAnswer;
                }
                try {
                    // The stubs folder is read relative to the working directory, and a missing
                    // file answers 404.
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/server", path))));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        // With the URL pointing at settings.json, relative image names resolve to files beside it
        // in stubs/server.
        AISNewDialog2.serviceURL = server.url("/settings.json").toString();
        consent(ConsentStatus.PERSONALIZED);
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    @Test
    public void dialogSetupBuildsTheTurningPagerFromTheServiceImages() {
        AppActivity activity = launch();
        ViewPager pager = activity.pager;
        assertSame(activity.moreLayout, pager.getParent());
        assertNotNull(activity.moreLayout.getParent());
        assertTrue(pager.getAdapter() instanceof MorePagerAdapter2);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager is a sixth of the screen width, and its height keeps a 300 by 200 ratio; for a
        // width of 480 that is 80 wide and 200 * 80 / 300 = 53 high by integer division.
        assertEquals(activity.screenWidth / 6, pager.getLayoutParams().width);
        assertEquals(200 * (activity.screenWidth / 6) / 300, pager.getLayoutParams().height);
        // The top padding follows screen density: 5 by default and 20 at xxhdpi.
        assertEquals(5, pager.getPaddingTop());
        assertTrue(pager.getBackground() instanceof BitmapDrawable);
        assertEquals(View.INVISIBLE, pager.getVisibility());
        int page = pager.getCurrentItem();
        // Three seconds is one timer tick, which moves the pager one page and wraps around with
        // two pages.
        idle(3000);
        assertEquals((page + 1) % 2, pager.getCurrentItem());

        RuntimeEnvironment.setQualifiers("xxhdpi");
        assertEquals(20, launch().pager.getPaddingTop());
    }

    @Test
    public void moreOffAddsTheLayoutWithoutThePagerAndAFailedServiceBuildsNone() throws IOException {
        String settings = new String(Files.readAllBytes(Paths.get("stubs/server/settings.json")));
        // Only the more switch is turned off; the rest of the stub settings stay as they are.
        settingsAnswer = new MockResponse().setBody(settings.replace("\"more\": true", "\"more\": false"));
        AppActivity moreOff = launch();
        assertNotNull(moreOff.moreLayout.getParent());
        // moreLayout is still added, but it stays empty.
        assertEquals(0, moreOff.moreLayout.getChildCount());

        // A failed service leaves both statuses off and builds no moreLayout at all.
        settingsAnswer = new MockResponse().setResponseCode(500);
        AppActivity failed = launch();
        assertFalse(AISNewDialog2.getMainStatus());
        assertFalse(AISNewDialog2.getMoreStatus());
        assertNull(failed.moreLayout);
    }

    @Test
    public void dialogTaskGivesUpAfterSevenSeconds() throws InterruptedException {
        // Holding back the replies and moving AsyncTasks onto a real thread lets the seven-second
        // limit run out first.
        answer = new CountDownLatch(1);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        AppActivity activity = launch();
        idle(7000);
        // After 7000 ms of looper time the task has been cancelled and has logged it.
        assertTrue(logged("Aynccancel", "true"));
        // Releasing the server lets the cancelled task finish; the statuses still change, but no
        // layout is built.
        answer.countDown();
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        idle(100);
        assertTrue(AISNewDialog2.getMoreStatus());
        assertNull(activity.moreLayout);
    }

    @Test
    public void mainDialogShowsOnALaterLaunchAndATapOpensItsLink() {
        // The first launch shows no main overlay; a later launch does.
        assertNull(find(launch(), ImageView.class));
        AppActivity later = launch();
        ImageView main = find(later, ImageView.class);
        assertSame(AISNewDialog2.mainBitmap, ((BitmapDrawable) main.getDrawable()).getBitmap());
        // The click opens mainLink from the stub settings.
        main.performClick();
        assertEquals("https://store.example/apps/main-promotion", shadowOf(later).getNextStartedActivity().getDataString());
    }

    @Test
    public void pagerTouchOpensMoreAppsAndShowsTheMainPromotion() {
        AppActivity activity = launch();
        // Shows the pager first; a touch on it then opens the more link, sets isFromMoreButton and
        // adds the main overlay.
        AppActivity.mainScreenTrue();
        activity.pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(10);
        assertEquals(MORE_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AISActivity.isFromMoreButton);
        assertNotNull(find(activity, ImageView.class));
    }

    @Test
    public void moreAppsButtonSetsTheScreenFlagAndOpensTheLinkOnlyWhileMoreIsOn() {
        AppActivity activity = launch();
        // With more on, the T call sets the main-screen flag and opens the more link; once setup
        // has failed, the F call clears the flag and opens nothing.
        AppActivity.MoreAppBTNOnClickListenerT();
        assertTrue(AISActivity.isMainScreenForMoreApp);
        assertEquals(MORE_LINK, shadowOf(activity).getNextStartedActivity().getDataString());

        settingsAnswer = new MockResponse().setResponseCode(500);
        AppActivity moreOff = launch();
        AppActivity.MoreAppBTNOnClickListenerF();
        assertFalse(AISActivity.isMainScreenForMoreApp);
        assertNull(shadowOf(moreOff).getNextStartedActivity());
    }

    @Test
    public void mainScreenShowsAndHidesThePagerAndHideMoreSparesStoreSix() {
        ViewPager pager = launch().pager;
        AppActivity.mainScreenTrue();
        idle(10);
        assertTrue(AISActivity.shouldShow);
        assertEquals(View.VISIBLE, pager.getVisibility());
        AppActivity.mainScreenFalse();
        idle(10);
        assertFalse(AISActivity.shouldShow);
        assertEquals(View.INVISIBLE, pager.getVisibility());

        AppActivity.mainScreenTrue();
        // hideMore hides the pager, except that store "6" keeps it showing.
        AppActivity.hideMore();
        idle(10);
        assertEquals(View.INVISIBLE, pager.getVisibility());
        AISCommon.MyStore = "6";
        AppActivity.mainScreenTrue();
        AppActivity.hideMore();
        idle(10);
        assertEquals(View.VISIBLE, pager.getVisibility());
    }

    @Test
    public void backKeyAsksToQuitAndOnlyYesFinishes() {
        AppActivity activity = launch();
        // Calling getInstance brings up the quit dialog; No leaves the activity running and Yes
        // finishes it.
        AppActivity.getInstance();
        idle(10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(activity.isFinishing());
        AppActivity.getInstance();
        idle(10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }
}
