/*
 * Robolectric tests for GCBrowserActivity's WebViewClient: the links it intercepts, the session
 * requests it sends and the dialogs it shows for errors, plus the settings screen it opens. `up`
 * starts a local SessionServer and points the static `ServerUrls.sessionUrl` at it. `down` stops
 * the server and restores the URL, so each test sees the local server only while it runs. Helpers
 * launch the activity with the launcher intent and feed links to `shouldOverrideUrlLoading`.
 * `next` and `msg` take the latest started intent or dialog, and `await` drives the main looper
 * until a background result shows.
 */
package jp.ralrerio.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.function.Supplier;

import app.urls.ServerUrls;
import jp.co.ralretro.base.activity.StreamingModeActivity;
import jp.co.ralretro.base.activity.WebViewContainerActivity;
import jp.co.tb.kan4.itm.R;
import sessionserver.SessionServer;

/** Jobs 1 to 10: the launcher and the portal links its WebView client handles. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    SessionServer server;
    String sessionUrl;
    GCBrowserActivity a;
    /**
     * Seconds since the epoch, taken when the test instance is made; JUnit creates one instance
     * per test.
     */
    long now = System.currentTimeMillis() / 1000;

    @Before
    public void up() throws IOException {
        // The port, "0x200" and 30 come back in the streaming extras as port, systemtype and
        // playtime.
        server = new SessionServer(27015, "0x200", 30);
        sessionUrl = ServerUrls.sessionUrl;
        // ServerUrls.sessionUrl is a static field, so it is saved first and put back in down.
        ServerUrls.sessionUrl = server.url();
    }

    @After
    public void down() {
        server.stop();
        ServerUrls.sessionUrl = sessionUrl;
    }

    /** Launches the app as the launcher does; the load timer is left running only when asked. */
    void start(boolean timer) {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent from the package manager is an ACTION_MAIN launcher intent; the
        // test-client test relies on this.
        a = Robolectric.buildActivity(GCBrowserActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        if (!timer) {
            // Stops the load timer so that it cannot fire during later looper runs and disturb the
            // test.
            GCBrowserActivity.cancelTimer(a);
        }
    }

    WebViewClient client() {
        return shadowOf(a.webView).getWebViewClient();
    }

    boolean tap(String link) {
        return client().shouldOverrideUrlLoading(a.webView, link);
    }

    String url() {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    String s(int id) {
        return a.getString(id);
    }

    /** Runs the main looper until the value shows (threads and timers run meanwhile). */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // 400 rounds with a 10 ms sleep each wait about four seconds plus looper time before
        // failing.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = value.get();
            // Null means not ready, so callers turn a condition into a value, as in
            // `a.lowLatencyMode ? a : null`.
            if (t != null) {
                return t;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The message of the dialog shown since the last call, or null. */
    static String msg() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The reset makes the next call return null unless a new dialog appears, which lets await
        // poll for a fresh dialog.
        ShadowAlertDialog.reset();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    static Bundle streaming(Intent i) {
        assertEquals(StreamingModeActivity.class.getName(), i.getComponent().getClassName());
        // The default of true makes the check fail when the extra is missing.
        assertFalse(i.getBooleanExtra("purchase", true));
        return i.getExtras();
    }

    @Test
    public void launcherLoadsPortalAndTestsDecoder() throws Exception {
        // commit writes the preference synchronously, so the activity reads it during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("streaming_hwdecode_key", true).commit();
        start(true);
        assertEquals(ServerUrls.mainUrl, await(this::url));
        await(() -> a.lowLatencyMode ? a : null);
    }

    @Test
    public void freePlayStartsStreamingWithSession() throws Exception {
        start(false);
        // Returning true means the WebView does not load the link itself.
        assertTrue(tap("purchase://kansei4itm_free"));
        Bundle e = streaming(await(BrowserTest::next));
        assertEquals("127.0.0.1", e.getString("hostname"));
        assertEquals(27015, e.getInt("port"));
        assertFalse(e.getString("securitytoken").isEmpty());
        assertEquals("0x200", e.getString("systemtype"));
        assertEquals(30, e.getInt("playtime"));
        // starttime is in milliseconds; after dividing by 1000 it must be within 5 seconds of now.
        assertEquals(now, e.getLong("starttime") / 1000, 5);
        String id = a.freeUserId;
        // At least 12 digits; the settings screen formats the first 12.
        assertTrue(id.matches("\\d{12,}"));
        assertEquals(id, e.getString("userinfo"));
        assertEquals(View.GONE, a.findViewById(R.id.browser_progress).getVisibility());
        // StreamingModeActivity.releaseSession ends the session; the user id is kept
        a.sendBroadcast(new Intent("jp.ralrerio.browser.stopWebSession"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.sessionActive);
        start(false);
        assertEquals(id, a.freeUserId);
    }

    @Test
    public void refusedOrFailedSessionRequestShowsError() throws Exception {
        // Port 0 takes any free port; the content length of 11 is the exact byte count of the JSON
        // body.
        HttpServer refuse = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refuse.createContext("/", x -> {
            x.sendResponseHeaders(200, 11);
            x.getResponseBody().write("{\"error\":2}".getBytes());
            x.close();
        });
        refuse.start();
        ServerUrls.sessionUrl = "http://127.0.0.1:" + refuse.getAddress().getPort() + "/";
        start(false);
        tap("purchase://kansei4itm_free");
        // A session reply with error 2 shows the same-id message.
        assertEquals(s(R.string.error_message_sameid), await(BrowserTest::msg));
        // With the server stopped the request fails, which shows the general error instead.
        refuse.stop(0);
        tap("purchase://kansei4itm_free");
        assertEquals(s(R.string.error_normal), await(BrowserTest::msg));
        // Neither refused attempt started another activity.
        assertNull(next());
    }

    @Test
    public void premiumWithSessionReloadsByExpiryOrStartsGame() throws Exception {
        start(false);
        a.sessionActive = true;
        a.expiredDate = now + 100;
        assertTrue(tap("purchase://kansei4itm_purchase"));
        // With an active session and an unexpired date, the premium link loads the main URL with
        // "gamestart=ON".
        assertEquals(ServerUrls.mainUrl + "gamestart=ON", url());
        a.householdId = "h1";
        a.signature = "sig";
        tap("purchase://kansei4itm_ext"); // the purchase is not extended
        // With an account id and a signature, the extend link loads the extend page with
        // "ex01=ON".
        assertEquals(ServerUrls.extendUrl + "ex01=ON", url());
        tap("purchase://kansei4itm_purchase"); // startGame: the paid request is refused
        assertEquals(s(R.string.web_view_signature_error), await(BrowserTest::msg));
        // After the refusal the WebView stays on the extend page.
        assertEquals(ServerUrls.extendUrl + "ex01=ON", url());
        a.expiredDate = now - 100;
        a.purchaseDate = 5;
        tap("purchase://kansei4itm_ext");
        // Once expired, the extend link falls back to the free page and resets purchaseDate to -1.
        assertEquals(ServerUrls.mainUrl + "free=ON", url());
        assertEquals(-1, a.purchaseDate);
    }

    @Test
    public void paidStartIsRefusedBySignatureCheck() throws Exception {
        start(false);
        a.sessionActive = true;
        a.householdId = "h1";
        a.signature = "sig";
        a.expiredDate = now + 100;
        // The paid start link is consumed, but the signature check refuses it, so no activity
        // starts.
        assertTrue(tap("gamestart://kansei4itm_start"));
        assertEquals(s(R.string.web_view_signature_error), await(BrowserTest::msg));
        assertNull(next());
    }

    @Test
    public void premiumAndPaidStartCheckSessionAndAccount() {
        start(false);
        // The same checks apply to the premium link and the paid start link.
        for (String link : new String[] {"purchase://kansei4itm_purchase", "gamestart://kansei4itm_start"}) {
            a.householdId = "h1";
            assertTrue(tap(link));
            // An account id alone gives the account warning.
            assertEquals(s(R.string.warning_account), msg());
            a.householdId = null;
            a.purchaseDate = a.expiredDate = 5;
            // Saves the dates so the test can check that the error also resets the stored copy.
            a.saveState();
            assertTrue(tap(link));
            assertEquals(s(R.string.web_view_purchase_initial_error), msg());
            assertEquals(-1, a.purchaseDate);
            assertEquals(-1, a.expiredDate);
            // The default of 0 tells a missing key apart from the reset value of -1.
            assertEquals(-1, a.getSharedPreferences("browser_state", 0).getLong("expiredDate", 0));
        }
        // gamestart with an account but no signature
        a.sessionActive = true;
        a.householdId = "h1";
        a.expiredDate = now + 100;
        tap("gamestart://kansei4itm_start");
        assertEquals(s(R.string.warning_account), msg());
        // A paid start without a signature clears the account id and the expiry date.
        assertNull(a.householdId);
        assertEquals(-1, a.expiredDate);
        assertNull(next());
    }

    @Test
    public void extendLoadsExtendPage() {
        start(false);
        assertTrue(tap("extend://"));
        assertEquals(ServerUrls.extendUrl, url());
        a.extended = true;
        // With the extended flag set, "ex01=ON" is appended to the extend URL.
        tap("extend://");
        assertEquals(ServerUrls.extendUrl + "ex01=ON", url());
    }

    @Test
    public void inquiryOpensFormInContainer() {
        start(false);
        a.householdId = "h1";
        assertTrue(tap("inquiry://kansei4itm_purchase"));
        Intent i = next();
        assertEquals(WebViewContainerActivity.class.getName(), i.getComponent().getClassName());
        // The account id travels as the notes parameter, and back code 1 returns to this browser.
        assertEquals("https://www2.streaming-service.example/game/user/input?ref=singleApp&notes=h1",
                i.getStringExtra("intent_key_open_url"));
        assertEquals(1, i.getIntExtra("intent_key_back_activity", 0));
        assertTrue(a.isFinishing());
    }

    void assertView(String uri) {
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(uri, i.getDataString());
    }

    @Test
    public void outsideLinksOpenOutside() {
        start(false);
        // The exbrowser scheme opens outside as http and exbrowsers as https, triggered from
        // onPageFinished.
        client().onPageFinished(a.webView, "exbrowser://shop.example/a");
        assertView("http://shop.example/a");
        client().onPageFinished(a.webView, "exbrowsers://shop.example/a");
        assertView("https://shop.example/a");
        for (String link : new String[] {"market://details?id=x", "https://streaming-service.example/p"}) {
            // The activity is restarted for each link because an outside link finishes it.
            start(false);
            assertTrue(tap(link));
            assertView(link);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void infoOpensSettingsWithUserId() {
        start(false);
        assertTrue(tap("info://"));
        Intent i = next();
        String id = a.freeUserId;
        assertEquals(id, i.getStringExtra("userinfo"));
        BrowserPreferenceActivity p = null;
        // the second start is a web page's return by FLAG_ACTIVITY_CLEAR_TOP, without extras
        for (Intent start : new Intent[] {i, new Intent(a, BrowserPreferenceActivity.class)}) {
            p = Robolectric.buildActivity(BrowserPreferenceActivity.class, start).setup().get();
            PreferenceFragmentCompat f = (PreferenceFragmentCompat) p.getSupportFragmentManager().findFragmentById(R.id.main_pref);
            // The 12-digit id is shown in 4-4--4 groups, e.g. 123456789012 becomes
            // "1234-5678--9012".
            assertEquals(id.substring(0, 4) + "-" + id.substring(4, 8) + "--" + id.substring(8, 12),
                    f.findPreference("streaming_preference_user_information").getSummary().toString());
            f.findPreference("streaming_preference_faq").performClick();
            // The FAQ entry opens the container with back code 2, which returns to this settings
            // screen.
            assertEquals(2, next().getIntExtra("intent_key_back_activity", 0));
        }
        p.findViewById(R.id.title_image_left_button).performClick();
        assertEquals(GCBrowserActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void testClientLinkStreamsToGivenServer() throws Exception {
        // The query values ip, port and securityToken become the hostname, port and securitytoken
        // extras.
        String link = "g-cluster-testclient01:?ip=10.0.0.5&port=27016&securityToken=abc";
        start(false);
        assertTrue(tap(link));
        Bundle e = streaming(await(BrowserTest::next));
        assertEquals("10.0.0.5", e.getString("hostname"));
        assertEquals(27016, e.getInt("port"));
        assertEquals("abc", e.getString("securitytoken"));
        assertTrue(a.sessionActive && a.freeUserId.equals(e.getString("userinfo")));
        // only when started by ACTION_MAIN
        a = Robolectric.buildActivity(GCBrowserActivity.class).setup().get();
        assertTrue(tap(link));
        assertNull(a.worker);
    }

    @Test
    public void pageErrorsShowDialogForCode() {
        start(false);
        // Each code is paired with the message it should show; 0 for -10 means no dialog, and
        // otherwise the text is the message, a newline and the code, e.g. the not-found text then
        // "\n-12".
        int[] codes = {-12, -10, -6, -4, -3, -2};
        int[] ids = {R.string.error_notfound, 0, R.string.error_network, R.string.error_unauthorized,
                R.string.error_normal, R.string.error_normal};
        for (int k = 0; k < codes.length; k++) {
            int code = codes[k];
            String want = ids[k] == 0 ? null : s(ids[k]) + "\n" + code;
            client().onReceivedError(a.webView, code, "o", "u");
            assertEquals(want, msg());
            // The error page data is "ERROR:" followed by the description.
            assertEquals("ERROR:o", shadowOf(a.webView).getLastLoadData().data);
            WebResourceError error = new WebResourceError() {
                public int getErrorCode() {
                    return code;
                }

                public CharSequence getDescription() {
                    return "n";
                }
            };
            // a failed image or script leaves the page and shows nothing
            client().onReceivedError(a.webView, request(false), error);
            assertNull(msg());
            assertEquals("ERROR:o", shadowOf(a.webView).getLastLoadData().data);
            client().onReceivedError(a.webView, request(true), error);
            // the page's own error shows only codes below -2
            assertEquals(code == -2 ? null : want, msg());
            // The main-frame code -2 leaves the earlier error page in place; other codes replace
            // it with "ERROR:n".
            assertEquals(code == -2 ? "ERROR:o" : "ERROR:n", shadowOf(a.webView).getLastLoadData().data);
        }
    }

    /**
     * Every call on the proxy returns the flag, so isForMainFrame reports mainFrame.
     */
    static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }
}
