/*
 * onCreate restores the purchase and free-user state from private preferences. It sets up the
 * WebView with JavaScript and a BrowserWebViewClient, then loads the portal through a timer task
 * half a second later. requestSession fills the server fields from the session server's JSON, and
 * startStreaming copies them as extras into the intent that starts StreamingModeActivity. A
 * broadcast with the stopWebSession action clears sessionActive. saveState writes exactly the six
 * values onCreate reads, so a new persisted field must be added to both.
 */
package jp.ralrerio.browser;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.W;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.concurrent.ThreadLocalRandom;

import app.urls.ServerUrls;
import gcclient.base.app.ui.view.GC_NativeSurfaceView;
import jp.co.ralretro.base.activity.StreamingModeActivity;
import jp.co.tb.kan4.itm.R;

/**
 * The app's start: shows the game portal in a WebView whose links BrowserWebViewClient handles,
 * keeps the purchase state, and asks the session server for a game server to stream from.
 */
public class GCBrowserActivity extends AppCompatActivity {
    /**
     * Name of the private preferences file that onCreate reads and saveState writes.
     */
    private static final String STATE = "browser_state";

    static String accountKey;

    WebView webView;
    /**
     * Set to this in onCreate; PurchaseThread is given it next to this.
     */
    GCBrowserActivity selfRef;
    Handler handler;
    String currentUrl;
    /**
     * serverIp, serverPort and securityToken stay empty until a requestSession succeeds. With
     * serverPort still empty, startStreaming sends port 0.
     */
    String serverIp = "";
    String serverPort = "";
    String securityToken = "";
    String systemType = "";
    int playTime;
    Thread worker;
    boolean extended;
    boolean gameStarted;
    boolean sessionActive;
    boolean lowLatencyMode;
    String freeUserId;
    String householdId;
    String signature;
    /**
     * purchaseDate and expiredDate read as -1 when nothing has been saved.
     */
    long purchaseDate;
    // seconds
    long expiredDate;
    /**
     * 0 after a successful request, the server's "error" value when it is nonzero, or -1 when the
     * request or its JSON failed.
     */
    int errorCode;
    GC_NativeSurfaceView bannerView;
    private Timer loadTimer;
    private View progress;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it can change
     * sessionActive only while the activity exists.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sessionActive = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        selfRef = this;
        // Bound to the main looper, so anything posted through it runs on the UI thread, whichever
        // thread posts it.
        handler = new Handler(Looper.getMainLooper());

        SharedPreferences state = getSharedPreferences(STATE, MODE_PRIVATE);
        householdId = state.getString("householdId", null);
        signature = state.getString("signature", null);
        purchaseDate = state.getLong("purchaseDate", -1);
        expiredDate = state.getLong("expiredDate", -1);
        extended = state.getBoolean("extended", false);
        freeUserId = state.getString("freeUserId", null);

        progress = findViewById(R.id.browser_progress);
        webView = (WebView) findViewById(R.id.browser_web_view);
        webView.setWebViewClient(new BrowserWebViewClient(this, null));
        webView.getSettings().setJavaScriptEnabled(true);
        currentUrl = ServerUrls.mainUrl;
        loadTimer = new Timer("LoadUrlTimer", true);
        // The portal URL is loaded by LoadUrlTimerTask after 500 ms, not directly here. The timer
        // runs on a daemon thread and is cancelled in onDestroy.
        loadTimer.schedule(new LoadUrlTimerTask(this), 500);

        new HwDecoderTestThread(this, this).start();
        // The action string must match what the streaming screen sends; StreamingModeTest counts
        // broadcasts with this same action.
        registerReceiver(stopReceiver, new IntentFilter("jp.ralrerio.browser.stopWebSession"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stopReceiver);
        // Cancels the pending portal load, so a task scheduled before the activity was destroyed
        // does not run.
        cancelTimer(this);
        super.onDestroy();
    }

    void saveState() {
        // Written with apply(), which saves asynchronously; the fields in memory are already
        // current.
        getSharedPreferences(STATE, MODE_PRIVATE).edit()
                .putString("householdId", householdId)
                .putString("signature", signature)
                .putLong("purchaseDate", purchaseDate)
                .putLong("expiredDate", expiredDate)
                .putBoolean("extended", extended)
                .putString("freeUserId", freeUserId)
                .apply();
    }

    /** Makes the user id when there is none and opens the session; returns now in seconds. */
    static long renewSession(GCBrowserActivity activity) {
        if (activity.freeUserId == null) {
            // nextLong's lower bound is inclusive and its upper bound exclusive, so the id always
            // has exactly 12 digits, for example 123456789012. It is saved at once, so later
            // launches reuse it.
            activity.freeUserId = String.valueOf(ThreadLocalRandom.current().nextLong(100000000000L, 1000000000000L));
            activity.saveState();
        }
        activity.sessionActive = true;
        return System.currentTimeMillis() / 1000;
    }

    static void cancelTimer(GCBrowserActivity activity) {
        activity.loadTimer.cancel();
    }

    static void showError(GCBrowserActivity activity, String message) {
        activity.showMessage(activity.getResources().getString(R.string.error_header), message);
    }

    void showMessage(String title, String message) {
        new AlertDialog.Builder(this, R.style.RalrerioDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.general_ok, null)
                .show();
    }

    void setProgressVisible(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Asks the session server for a game server (off the UI thread). */
    boolean requestSession(String user, long timestamp, int mode) {
        try {
            // The user is URL-encoded as UTF-8 after String.valueOf, so a null user is sent as the
            // text "null". The time and mode values are appended as they are.
            URL url = new URL(ServerUrls.sessionUrl + "?user=" + URLEncoder.encode(String.valueOf(user), "UTF-8")
                    + "&time=" + timestamp + "&mode=" + mode);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            StringBuilder body = new StringBuilder();
            // try-with-resources closes the reader, and the finally block disconnects even if
            // reading throws.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            } finally {
                connection.disconnect();
            }
            // The lines are joined without newlines, which leaves JSON meaning unchanged.
            JSONObject answer = new JSONObject(body.toString());
            // A missing or non-integer "error" key throws JSONException, which ends in errorCode
            // -1 below.
            errorCode = answer.getInt("error");
            // On a server error, the server fields keep any values from an earlier successful
            // request.
            if (errorCode != 0) {
                return false;
            }
            serverIp = answer.getString("host");
            serverPort = String.valueOf(answer.getInt("port"));
            securityToken = answer.getString("token");
            systemType = answer.getString("systemtype");
            playTime = answer.getInt("playtime");
            return true;
        } catch (IOException | JSONException e) {
            W.r(e);
            errorCode = -1;
            return false;
        }
    }

    static void startStreaming(GCBrowserActivity activity, String user, boolean paid) {
        Intent intent = new Intent(activity.getApplicationContext(), StreamingModeActivity.class);
        intent.putExtra("hostname", activity.serverIp);
        // The empty check avoids Integer.parseInt("") before any session has filled the port.
        intent.putExtra("port", activity.serverPort.isEmpty() ? 0 : Integer.parseInt(activity.serverPort));
        intent.putExtra("securitytoken", activity.securityToken);
        // In milliseconds. StreamingModeTest shows the streaming screen rejects a start time 6000
        // ms in the past with its error dialog.
        intent.putExtra("starttime", System.currentTimeMillis());
        intent.putExtra("userinfo", user);
        intent.putExtra("systemtype", activity.systemType);
        intent.putExtra("purchase", paid);
        intent.putExtra("playtime", activity.playTime);
        activity.startActivity(intent);
    }

    /** Starts the purchased game when the saved purchase has not expired. */
    boolean startGame(boolean extended) {
        // Refuses without a saved household id and signature, and refuses an extended start when
        // the saved purchase is not extended. It also refuses when expiredDate is not later than
        // now in seconds; for example, expiredDate 100 with now at 150 returns false.
        if (householdId == null || signature == null || (extended && !this.extended)
                || expiredDate <= System.currentTimeMillis() / 1000) {
            return false;
        }
        long timestamp = expiredDate / 1000;
        // The progress view is shown before the thread starts, so it is already visible while the
        // request runs.
        setProgressVisible(true);
        // Runs the request off the UI thread with mode 1; worker keeps the started thread.
        worker = new PurchaseThread(this, selfRef, householdId, timestamp, 1);
        worker.start();
        return true;
    }
}
