package jp.ralrerio.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.urls.ServerUrls;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        GCBrowserActivity a = Robolectric.buildActivity(GCBrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServerUrls.mainUrl, shadowOf(a.webView).getLastLoadedUrl());
    }
}
