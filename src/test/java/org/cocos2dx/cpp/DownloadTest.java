/*
 * Tests the game's content and more-apps downloads against a MockWebServer. The tests point the
 * app's base URLs at the server and queue responses in the order the app requests them. Shadows
 * replace the game's C++ callbacks and record each one as a string in calls, which the tests then
 * compare. Other tests cut the network to check the toasts and the cancel report. They also switch
 * between the local and live hosts by installing and removing the store package.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.atmarkplant.cocos2dx.jni.AndroidJNI;
import com.google.ads.consent.ConsentStatus;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.cocos2dx.lib.AISActivity;
import org.cocos2dx.lib.AsyncExtractor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Both shadows must be registered here, or the native callbacks would reach no C++ and calls would
 * stay empty.
 */
@Config(shadows = {DownloadTest.ShadowAndroidJNI.class, DownloadTest.ShadowAppActivity.class})
public class DownloadTest extends AppTestBase {
    /** What the game's C++ was told. */
    static final List<String> calls = new ArrayList<>();
    // JUnit builds a new instance for each test, so each test gets its own server and response
    // queue, while the static calls list must be cleared by hand.
    final MockWebServer server = new MockWebServer();

    @Before
    public void serve() {
        calls.clear();
        // Both content and more-apps downloads now resolve to this test's server root, so a
        // request to "pack.zip" arrives as "/pack.zip".
        AppActivity.LiveURL = AppActivity.MoreLiveURL = server.url("/").toString();
        consent(ConsentStatus.PERSONALIZED);
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    static void offline() {
        // With no active network info the app counts as offline, so the offline paths can be
        // tested without touching the server.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void contentDownloadReportsProgressAndUnzipsEveryEntry() throws Exception {
        byte[] map = new byte[30000];
        // The fixed seed makes the bytes the same on every run. Random bytes barely compress, so
        // the zip stays near 30 KB and the download has enough data to report progress several
        // times.
        new Random(1).nextBytes(map);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // A bare directory entry with no data checks that extraction creates the folder rather
            // than writing an empty file.
            out.putNextEntry(new ZipEntry("level/"));
            out.putNextEntry(new ZipEntry("level/map.bin"));
            out.write(map);
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("hello".getBytes());
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
        File files = launch().getFilesDir();
        AppActivity.downloadFilesFromURL("pack.zip", 1);
        idle(100);
        // More than three calls means at least two progress reports before the final "percent 100"
        // and the success call.
        assertTrue(calls.size() > 3 && calls.get(0).startsWith("percent "));
        // The last two calls must come in this order: full progress first, then success with the
        // requested name.
        assertEquals(List.of("percent 100", "success pack.zip"), calls.subList(calls.size() - 2, calls.size()));
        assertArrayEquals(map, Files.readAllBytes(new File(files, "level/map.bin").toPath()));
        assertEquals("hello", new String(Files.readAllBytes(new File(files, "readme.txt").toPath())));

        boolean[] completed = {false};
        // The download leaves pack.zip in the files folder, so it can be extracted again, here
        // into the "copy" subfolder.
        AsyncExtractor extractor = new AsyncExtractor(files + "/pack.zip", files.getPath(), AISActivity.instance, "copy");
        // A one-element array is used because the lambda can only change state held in an
        // effectively final variable.
        extractor.setOnCompletedListner(() -> completed[0] = true);
        extractor.execute();
        idle(10);
        assertTrue(completed[0]);
        assertTrue(new File(files, "copy/level/map.bin").isFile());
    }

    @Test
    public void missingFileOrOfflineReportsACancel() {
        // A 404 must end in a cancel report, no success call, and no partial file on disk.
        server.enqueue(new MockResponse().setResponseCode(404));
        File files = launch().getFilesDir();
        AppActivity.downloadFilesFromURL("missing.zip", 1);
        idle(10);
        assertTrue(calls.contains("cancel true"));
        assertFalse(calls.contains("success missing.zip"));
        assertFalse(new File(files, "missing.zip").exists());

        calls.clear();
        offline();
        AppActivity.downloadFilesFromURL("pack.zip", 1);
        idle(10);
        assertEquals("Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        // Offline, the cancel report is the only callback, with no progress or success call.
        assertEquals(List.of("cancel true"), calls);
    }

    @Test
    public void moreAppsImageDownloadsBeforeAndAtStartAndAgainAfterAMissingFile() {
        // The responses are used in request order. First.png takes the first; the expected calls
        // show the second going to moreapps_New.png, which the app fetches itself during the 4.1 s
        // idle. The 404 answers missing.png and the last goes to other.png.
        server.enqueue(new MockResponse().setBody("png"));
        server.enqueue(new MockResponse().setBody("png"));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("png"));
        String files = launch().getFilesDir().getPath();
        AppActivity.downloadMoreFilesFromURL("first.png", 0);
        idle(4100);
        AppActivity.downloadMoreFilesFromURL("missing.png", 0);
        idle(10);
        AppActivity.downloadMoreFilesFromURL("other.png", 0);
        idle(10);
        // The missing file adds no callback, and each reported path is the full path in the files
        // folder.
        assertEquals(List.of("more " + files + "/first.png", "more " + files + "/moreapps_New.png", "more " + files + "/other.png"), calls);

        offline();
        AppActivity.downloadMoreFilesFromURL("other.png", 0);
        idle(10);
        // The more-apps download shows its own offline toast, different from the content
        // download's.
        assertEquals("Please check your internet connection to download content from cloud server.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contentComesFromTheDownloadHostByDefault() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        launch();
        // LIVE_URL comes from the base class. With the HTTPS proxy set to the mock server, the
        // request arrives as a CONNECT naming the real host. The queued 404 refuses the tunnel, so
        // exactly one request is counted.
        AppActivity.LiveURL = LIVE_URL;
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", "" + server.getPort());
        AppActivity.downloadFilesFromURL("pack.zip", 1);
        idle(10);
        assertEquals(1, server.getRequestCount());
        assertEquals("CONNECT downloads.example:443 HTTP/1.1", server.takeRequest().getRequestLine());
    }

    @Test
    public void installedStoreAppPicksTheLocalHostElseTheLiveOne() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        // Both hosts share one server, and the path prefix shows which base URL the app chose.
        AppActivity.LocalURL = server.url("/local/").toString();
        AppActivity.LiveURL = server.url("/live/").toString();
        PackageInfo store = new PackageInfo();
        store.packageName = AISActivity.AIS_STORE_PACKAGE;
        // With the store package installed the app downloads from LocalURL; after it is deleted
        // the next download uses LiveURL. Each request is answered by one of the queued 404s.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        launch();
        AppActivity.downloadFilesFromURL("a.zip", 1);
        idle(10);
        assertEquals("/local/a.zip", server.takeRequest().getPath());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(store.packageName);
        AppActivity.downloadFilesFromURL("b.zip", 1);
        idle(10);
        assertEquals("/live/b.zip", server.takeRequest().getPath());
    }

    // Records each JNI callback as "<kind> <argument>" instead of calling into the game's C++.
    @Implements(AndroidJNI.class)
    public static class ShadowAndroidJNI {
        @Implementation
        protected static void getDownloadPercentage(String percentage) {
            calls.add("percent " + percentage);
        }

        @Implementation
        protected static void downLoadCancelCallback(boolean cancelled) {
            calls.add("cancel " + cancelled);
        }

        @Implementation
        protected static void getMorePath(String path) {
            calls.add("more " + path);
        }
    }

    // Extends ShadowActivity so AppActivity keeps Robolectric's activity behaviour, with only the
    // static success callback replaced.
    @Implements(AppActivity.class)
    public static class ShadowAppActivity extends ShadowActivity {
        @Implementation
        protected static void downloadFIleSuccess(String name) {
            calls.add("success " + name);
        }
    }
}
