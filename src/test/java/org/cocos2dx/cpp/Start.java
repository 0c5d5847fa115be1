package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.util.Log;

import com.gameimax.dialog.AISNewDialog2;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the game's Java side: serves stubs/server/ in place of the maker's web service and
 * download host, launches AppActivity and runs its main looper for ten seconds of its clock.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Port 0 takes any free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is looked up under stubs/server, relative to the working directory.
            File file = new File("stubs/server", exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Every host the app uses points at this one server.
        AppActivity.LiveURL = AppActivity.LocalURL = AppActivity.MoreLiveURL = AppActivity.MoreLocalURL = base;
        AISNewDialog2.serviceURL = base + "settings.json";
        // The store page is not reached: its proxy is the local server, which serves no store page.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + server.getAddress().getPort());
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        // 100 steps of 100 ms give ten seconds of looper time. The 20 ms sleep gives background
        // downloads real time, which idling does not.
        for (int step = 0; step < 100; step++) {
            AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
            if (consent != null && consent.isShowing()) {
                Log.i("Start", "Choosing non-personalized ads on the consent form");
                // This stores the non-personalized choice and closes the form, so the form is not
                // clicked again.
                consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Stops at once without waiting for open exchanges.
        server.stop(0);
    }
}
