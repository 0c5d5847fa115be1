/*
 * Checks the store version check without reaching the real store. The mock server acts as the
 * HTTPS proxy. It answers the CONNECT by switching the socket to TLS, then serves a listing page
 * under a certificate for play.google.com that the default SSL factory is made to trust. The tests
 * expect a different version on the page to count as new. A matching version, a page without the
 * version block or an unreachable proxy each give false.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** The store listing page comes from a local HTTPS proxy that tunnels to itself, trusted for the store's host. */
public class VersionCheckTest extends AppTestBase {
    final MockWebServer store = new MockWebServer();
    /**
     * The default factory is JVM-wide, so it is saved here and put back after each test.
     */
    final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Before
    public void proxyTheStore() {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("play.google.com").build();
        store.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        System.setProperty("https.proxyHost", store.getHostName());
        System.setProperty("https.proxyPort", "" + store.getPort());
    }

    @After
    public void restore() throws IOException {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        store.shutdown();
    }

    boolean launchWithStorePage(String page) {
        // This response answers the CONNECT and upgrades the same socket to TLS, so the page below
        // is served inside the tunnel. That is why each check uses two requests and two launches
        // count four.
        store.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        // Closing the connection after the page makes the next check open its own tunnel.
        store.enqueue(new MockResponse().setBody("<html><body>" + page + "</body></html>").addHeader("Connection", "close"));
        launch();
        return AppActivity.CheckInstalledAppVersion();
    }

    @Test
    public void anotherVersionOnTheStorePageIsNew() throws Exception {
        assertTrue(launchWithStorePage("<div><div>Current Version</div><span>2.0</span></div>"));
        // The first recorded request is the CONNECT, skipped here.
        store.takeRequest();
        assertEquals("/store/apps/details?id=com.gameimake.magicwomenhousecleaning&hl=en", store.takeRequest().getPath());
    }

    @Test
    public void sameVersionNoVersionOrNoAnswerLeaveItAsItWas() {
        assertFalse(launchWithStorePage("<div><div>Current Version</div><span>1.0</span></div>"));
        assertFalse(launchWithStorePage("<p>Current</p><p>2.0</p>"));
        assertEquals(4, store.getRequestCount());
        // Nothing listens on port 1, so the check cannot connect and must return false.
        System.setProperty("https.proxyPort", "1");
        launch();
        assertFalse(AppActivity.CheckInstalledAppVersion());
    }
}
