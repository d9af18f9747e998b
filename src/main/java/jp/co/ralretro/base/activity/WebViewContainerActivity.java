/*
 * Shows one web page from the launch intent under a title bar, then returns to the activity
 * selected by an integer back code. onCreate sets up the WebView with ContainerWebViewClient,
 * loads the URL only when W.q() is true, and maps the back code to a class. The back button, the
 * back request and the error dialog's listener all end in navigateToBackActivity. When the back
 * target is the streaming settings, a user leave other than navigating back broadcasts a
 * stop-session intent.
 */
package jp.co.ralretro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.W;

import app.base.ui.common.activity.BaseActivity;
import jp.co.tb.kan4.itm.R;
import jp.ralrerio.app.DialogBuilder;
import jp.ralrerio.browser.BrowserPreferenceActivity;
import jp.ralrerio.browser.GCBrowserActivity;

public class WebViewContainerActivity extends BaseActivity {
    public static final int NO_BACK_ACTIVITY = 0;

    //完了時に戻るアクティビティのクラス
    private Class backActivityClass;
    //完了から帰還するか判定
    private boolean navigatingBack;
    //ウェブビュー
    private WebView webView;
    //タイトルラベル
    TextView titleLabel;

    /**
     * Guards showError, so only one dialog appears even if both onCreate and the web view client
     * report an error.
     */
    boolean errorShown = false;

    /**
     * Static entry point used by BackButtonClickListener.
     */
    static void backPressed(WebViewContainerActivity activity) {
        activity.navigateToBackActivity();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view_container);

        // タイトルを設定
        titleLabel = (TextView) findViewById(R.id.title_bar_label_text);
        // Default title until ContainerWebViewClient sets one in onPageFinished.
        titleLabel.setText(R.string.web_view_default_title_label);

        // 戻るボタンの設定
        Button backButton = (Button) findViewById(R.id.title_bar_left_button);
        backButton.setText(R.string.general_back);
        backButton.setOnClickListener(new BackButtonClickListener(this));

        webView = (WebView) findViewById(R.id.web_view);

        // Create our own webviewclient so that we don't launch browser every time a user clicks a link
        webView.setWebViewClient(new ContainerWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // Overlay the vertical scrollbar and keep it hidden
        webView.setVerticalScrollbarOverlay(true);
        webView.setVerticalScrollBarEnabled(false);
        // Consume long clicks so that no long-click popup menu appears
        webView.setOnLongClickListener(new ConsumeLongClickListener(this));

        // Load the url to open
        if (W.q()) {
            String openUrl = getIntent().getStringExtra("intent_key_open_url");
            // The URL comes unchecked from the intent extra, and codes 2 and 3 are used by the
            // preference listeners.
            webView.loadUrl(openUrl);
        } else {
            // This runs before backActivityClass is set below. showError only shows the dialog,
            // and navigation happens later, when the dialog is dismissed.
            showError(1);
        }

        // 完了すると遷移する前のアクティビティのクラスを設定
        int backActivity = getIntent().getIntExtra("intent_key_back_activity", NO_BACK_ACTIVITY);
        // 0 or a missing extra throws. Codes 1, 2 and 3 choose the back class. Any other value
        // leaves backActivityClass null.
        switch (backActivity) {
            // 指定なし
            case NO_BACK_ACTIVITY:
                // エラーを通知
                throw new RuntimeException("notfound INTENT_KEY_BACK_ACTIVITY");
            // GCBrowserActivity
            case 1:
                backActivityClass = GCBrowserActivity.class;
                break;
            // BrowserPreferenceActivity
            case 2:
                backActivityClass = BrowserPreferenceActivity.class;
                break;
            // StreamingModePreferenceActivity
            case 3:
                backActivityClass = StreamingModePreferenceActivity.class;
                break;
        }
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        ViewGroup rootViewGroup = (ViewGroup) findViewById(R.id.root_layout);
        WebView webview = this.webView;
        if (webview != null) {
            // Stops loading and takes the WebView out of its parent before destroy(), since a
            // WebView should be detached from the hierarchy before it is destroyed.
            webview.stopLoading();
            unregisterForContextMenu(webview);
            if (rootViewGroup != null) {
                rootViewGroup.removeView(webview);
            }
            webview.setFocusable(true);
            webview.removeAllViews();
            webview.clearHistory();
            webview.destroy();
        }
        // Cleared after destroy(), so the destroyed WebView is not reached through this field
        // again.
        this.webView = null;
    }

    /**
     * Type 1 uses the network-error strings; any other value uses the generic error strings.
     */
    final void showError(int type) {
        if (!this.errorShown) {
            this.errorShown = true;
            // INVISIBLE, so the views keep their space in the layout.
            this.webView.setVisibility(View.INVISIBLE);
            this.titleLabel.setVisibility(View.INVISIBLE);
            DialogBuilder builder = new DialogBuilder();
            if (type == 1) {
                builder.setTitle(R.string.web_view_network_error_dialog_header);
                builder.setMessage(R.string.web_view_network_error_dialog_message);
            } else {
                builder.setTitle(R.string.web_view_error_dialog_header);
                builder.setMessage(R.string.web_view_error_dialog_message);
            }
            builder.setIcon(R.drawable.ic_launcher);
            builder.setPositiveButton(R.string.general_ok);
            builder.setListener(new WebDialogListener(this));
            // Shown through the fragment manager with the tag dialog; WebDialogListener receives
            // the OK or the cancel.
            builder.create().show(getSupportFragmentManager(), "dialog");
        }
    }

    //完了から帰還させる
    final void navigateToBackActivity() {
        // Marks this exit as a deliberate return, so onUserLeaveHint does not broadcast a stop.
        this.navigatingBack = true;
        // backActivityClass comes from the back code read in onCreate.
        Intent intent = new Intent(getApplicationContext(), backActivityClass);
        // CLEAR_TOP reuses an existing back activity instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onBackRequested(){
        // A back request takes the same path as the title bar's back button.
        navigateToBackActivity();
    }

    @Override // android.app.Activity
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The flag is one-shot: it skips one leave hint and is then cleared.
        if (this.navigatingBack) {
            this.navigatingBack = false;
        } else if (this.backActivityClass.equals(StreamingModePreferenceActivity.class)) {
            // Only a leave hint while the back target is the streaming settings stops the session;
            // other back targets send nothing.
            sendBroadcast(new Intent(StreamingModeActivity.STOP_SESSION_BROADCAST_NAME));
        }
    }
}
