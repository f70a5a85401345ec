package mwg.protowellness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import data.RelateData;
import host.Screens;
import host.ServerTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/** The web screen: its pages, downloads and logging out. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest extends ServerTest {
    private WebViewActivity web;
    private WebView view;
    private String base;
    private String auth;

    @Before
    public void logIn() {
        Screens.logIn(phone, server.ip, "admin@ward", "admin123", true);
        assertTrue(phone.runUntil(() -> phone.top() instanceof WebViewActivity, 10000));
        web = (WebViewActivity) phone.top();
        view = web.findViewById(R.id.WebView);
        base = "http://" + server.ip;
        auth = "email=admin@ward&auth_token=" + Common.token;
    }

    @Test
    public void loadsTheHomePageSignsInAgainAndLogsOutOnSignOut() {
        assertEquals(base + "/?" + auth, shadowOf(view).getLastLoadedUrl());
        assertEquals(RelateData._webURL, shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        view.loadUrl(base + "/users/sign_in");
        client.onPageStarted(view, base + "/users/sign_in", null);
        assertEquals(base + "/?" + auth, shadowOf(view).getLastLoadedUrl());

        String pushToken = RelateData._notification_registration_token;
        client.onPageFinished(view, base + "/users/sign_out");
        assertTrue(web.isFinishing());
        assertTrue(server.has("signed out admin@ward vendor " + RelateData._UUID + " sessions ended 1"));
        assertTrue(server.has("push token removed admin@ward " + pushToken));
        assertFalse(Common.manager);
    }

    @Test
    public void serverLinksGetTheLoginAddedAndOtherSitesAreLeftAlone() {
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, base + "/residents"));
        assertEquals(base + "/residents?" + auth, shadowOf(view).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, base + "/residents?page=2"));
        assertEquals(base + "/residents?" + auth + "&page=2", shadowOf(view).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, base + "/users?" + auth + "&id=3"));
        assertEquals(base + "/users?" + auth + "&id=3", shadowOf(view).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.org/residents"));
        assertFalse(client.shouldOverrideUrlLoading(view, base + "0.1/residents"));
        assertEquals(base + "/users?" + auth + "&id=3", shadowOf(view).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        view.loadUrl(base + "/pan");
        chrome.onProgressChanged(view, 40);
        assertEquals(base + "/pan?" + auth, shadowOf(view).getLastLoadedUrl());
        assertFalse(web.findViewById(R.id.button_2).isEnabled());
        view.loadUrl(base + "/pan?floor=2");
        chrome.onProgressChanged(view, 100);
        assertEquals(base + "/pan?" + auth + "&floor=2", shadowOf(view).getLastLoadedUrl());
        assertTrue(web.findViewById(R.id.button_2).isEnabled());
        view.loadUrl("http://example.org/pan");
        chrome.onProgressChanged(view, 100);
        assertEquals("http://example.org/pan", shadowOf(view).getLastLoadedUrl());
        chrome.onProgressChanged(new WebView(web), 10);   // a page that has no address yet
    }

    @Test
    public void downloadsAreQueuedTheDumpsWithTheCookieAndTheUserAgent() {
        DownloadListener listener = shadowOf(view).getDownloadListener();
        CookieManager.getInstance().setCookie(base, "_session=abc");
        long start = System.nanoTime();
        listener.onDownloadStart(base + "/user_guide/download_pdf", "agent/1", "", "application/pdf", 10);
        assertTrue("the screen is not held up", System.nanoTime() - start < 3_000_000_000L);
        listener.onDownloadStart(base + "/dump_server/dump_select_data_log?f_ids=bed3.log", "agent/1", "", "text/plain", 10);
        listener.onDownloadStart(base + "/exports/week.csv", "agent/1", "", "text/csv", 10);
        listener.onDownloadStart(base + "/dump_server/dump_select_data?f_ids=week3.zip", "agent/1", "", "application/zip", 10);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(4, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest guide = shadowOf(downloads.getRequest(0));
        ShadowDownloadManager.ShadowRequest dump = shadowOf(downloads.getRequest(1));
        ShadowDownloadManager.ShadowRequest other = shadowOf(downloads.getRequest(2));
        assertEquals(base + "/mwg_user_guide.pdf", guide.getUri().toString());
        assertEquals(base + "/logarchive/bed3.log", dump.getUri().toString());
        assertEquals(base + "/exports/week.csv", other.getUri().toString());
        assertEquals(base + "/archive/week3.zip", shadowOf(downloads.getRequest(3)).getUri().toString());
        List<Pair<String, String>> headers = List.of(Pair.create("cookie", "_session=abc"), Pair.create("User-Agent", "agent/1"));
        assertEquals(headers, dump.getRequestHeaders());
        assertEquals(headers, other.getRequestHeaders());
        assertEquals(List.of(), guide.getRequestHeaders());
        assertEquals(List.of("Downloading File", "Downloading File", "Downloading File", "Downloading File"), phone.toasts());
    }

    @Test
    public void theBackKeyAsksBeforeLoggingOut() {
        cancelThenAcceptLogout(web, web::onBackPressed);
        assertTrue(server.has("signed out admin@ward vendor " + RelateData._UUID + " sessions ended 1"));
        assertFalse(Common.manager);
    }
}
