/*
 * Robolectric tests that start WebViewContainerActivity with an intent holding a URL and a
 * back-activity code, then check the loaded URL, the title bar label, the return navigation and
 * the no-network dialog. `open` builds and sets up the activity for a given back code.
 * `assertReturnedTo` takes the next started intent from the application shadow, so each return
 * must be checked once and in order. Network state is changed on the shared ConnectivityManager
 * shadow and restored afterwards.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;

import jp.co.tb.kan4.itm.R;
import jp.ralrerio.browser.BrowserPreferenceActivity;
import jp.ralrerio.browser.GCBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewContainerTest {
    private static final String FAQ = "https://portal.example/sp/app/studio/faq2.html";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds, creates and resumes the activity for the FAQ URL; the tests map back code 3 to
     * StreamingModePreferenceActivity, 1 to GCBrowserActivity and 2 to BrowserPreferenceActivity,
     * and setup fails with 0.
     */
    private WebViewContainerActivity open(int back) {
        Intent intent = new Intent(app, WebViewContainerActivity.class)
                .putExtra("intent_key_open_url", FAQ).putExtra("intent_key_back_activity", back);
        return Robolectric.buildActivity(WebViewContainerActivity.class, intent).setup().get();
    }

    private void assertReturnedTo(Class<?> back, WebViewContainerActivity a) {
        // getNextStartedActivity removes the intent from the queue, so a second call for the same
        // return would see a later intent or null.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(back.getName(), started.getComponent().getClassName());
        // Comparing the whole flag value checks that CLEAR_TOP is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertTrue(a.isFinishing());
    }

    @Test
    public void loadsUrlTitlesPageAndReturns() {
        WebViewContainerActivity a = open(3);
        WebView web = a.findViewById(R.id.web_view);
        assertEquals(FAQ, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page is finished by hand because the shadow WebView loads nothing; for the FAQ URL
        // the label becomes "FAQ".
        client.onPageFinished(web, FAQ);
        TextView label = a.findViewById(R.id.title_bar_label_text);
        assertEquals("FAQ", label.getText().toString());
        // The long-click listener returns true, so the long press is consumed.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        a.findViewById(R.id.title_bar_left_button).performClick();
        assertReturnedTo(StreamingModePreferenceActivity.class, a);
        // The intent from the first return was already taken by assertReturnedTo, so the queue
        // holds only this return.
        a = open(1);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertReturnedTo(GCBrowserActivity.class, a);
    }

    @Test
    public void titleFallsBackToPageTitleThenAppName() {
        WebViewContainerActivity a = open(3);
        WebView web = a.findViewById(R.id.web_view);
        TextView label = a.findViewById(R.id.title_bar_label_text);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The lookup matches the inquiry page even with a query string and gives null for an
        // unknown host.
        assertEquals("Inquiry", PageTitleLookup.lookupTitle("https://www2.portal.example/game/user/input?ref=x"));
        String other = "https://other.example/page";
        assertNull(PageTitleLookup.lookupTitle(other));
        web.loadUrl(other);
        client.onPageFinished(web, other);
        assertNotNull(web.getTitle());
        assertEquals(web.getTitle(), label.getText().toString());
        // A fresh WebView has no title, so the label falls back to the app name.
        client.onPageFinished(new WebView(a), other);
        assertEquals(a.getString(R.string.app_name), label.getText().toString());
    }

    @Test
    public void noNetworkOnTapOrStartShowsErrorThenReturns() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Every call on this proxy returns null, so the request carries no data of its own.
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> null);
        try {
            // Pass 0 has the network at start and loses it before a tap; pass 1 has no network
            // from the start, so nothing is loaded.
            for (int i = 0; i < 2; i++) {
                if (i == 1) shadowOf(cm).setActiveNetworkInfo(null);
                WebViewContainerActivity a = open(2);
                WebView web = a.findViewById(R.id.web_view);
                assertEquals(i == 0 ? FAQ : null, shadowOf(web).getLastLoadedUrl());
                if (i == 0) {
                    shadowOf(cm).setActiveNetworkInfo(null);
                    // The tap is not overridden, yet the error dialog still appears once the
                    // looper runs.
                    assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap));
                }
                // Runs the posted work that hides the WebView and shows the dialog.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(View.INVISIBLE, web.getVisibility());
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(a.getString(R.string.web_view_network_error_dialog_message),
                        shadowOf(dialog).getMessage().toString());
                // Pass 0 leaves by the positive button and pass 1 by cancelling; both must lead
                // back.
                if (i == 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                else dialog.cancel();
                shadowOf(Looper.getMainLooper()).idle();
                assertReturnedTo(BrowserPreferenceActivity.class, a);
            }
        } finally {
            // Restores the network so that later tests in the same process still see it.
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        // Robolectric wraps the failure from onCreate, so the loop below unwraps to the innermost
        // RuntimeException before checking its message.
        RuntimeException e = assertThrows(RuntimeException.class, () -> open(0));
        while (e.getCause() instanceof RuntimeException) e = (RuntimeException) e.getCause();
        assertEquals("notfound INTENT_KEY_BACK_ACTIVITY", e.getMessage());
    }
}
