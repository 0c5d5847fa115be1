/*
 * Base class for the app's Robolectric tests. Before each test it clears the instance and the
 * static flags that the app keeps between launches, so one test does not leak into the next. It
 * also sends every network call to a closed local port. Helpers launch activities, set consent,
 * advance the main looper and search the logs and the content views.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.gameimax.dialog.AISNewDialog2;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.cocos2dx.lib.AISActivity;
import org.cocos2dx.lib.AISCommon;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Resets the app's statics, runs AsyncTasks inline and points every server URL, and the store page's proxy, nowhere. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Connections to port 1 on the loopback address are refused at once, so network steps fail
     * fast; LIVE_URL keeps LiveURL's value from before the reset overwrites it.
     */
    static final String NOWHERE = "http://127.0.0.1:1/", LIVE_URL = AppActivity.LiveURL;

    @Before
    public void resetApp() {
        // AsyncTasks then run on the calling thread, so their results are in place when launch
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        AISActivity.instance = null;
        AISActivity.shouldShowAlert = AISActivity.shouldShow = AISActivity.isFromMoreButton = false;
        AppActivity.MobileAdsCalledOnce = AppActivity.IsNewVersionAvailable = false;
        AppActivity.downloadMoreFileFromURL = null;
        // Every test starts from these dead URLs; a test that needs a server sets its own URL
        // after this runs.
        AppActivity.LiveURL = AppActivity.LocalURL = AppActivity.MoreLiveURL = AppActivity.MoreLocalURL = NOWHERE;
        AISNewDialog2.serviceURL = NOWHERE;
        AISCommon.UserNPAResponse = 0;
        // A refusing HTTPS proxy also keeps off the network any https request whose URL the tests
        // cannot redirect.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
    }

    @After
    public void restoreProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    static AppActivity launch() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    static void consent(ConsentStatus status) {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(status);
    }

    static void idle(long millis) {
        // Runs the posted tasks and timers that fall due within this time, in order, on the paused
        // main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static boolean logged(String tag, String text) {
        // Matches a substring of any message logged under the tag during the test.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** The first view of the given class in the activity's content. */
    static <T extends View> T find(AppActivity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Searches only the direct children of the content view, which is where addContentView
        // puts the banner and the overlays.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }
}
