package jp.ralrerio.browser;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.urls.ServerUrls;
import jp.co.ralretro.base.activity.WebViewContainerActivity;
import jp.co.tb.kan4.itm.R;
import jp.ralrerio.app.SharedApplication;

class BrowserWebViewClient extends WebViewClient{
    /**
     * Host screen whose webView, session fields, worker slot and resources every callback below
     * uses.
     */
    final GCBrowserActivity activity;
    BrowserWebViewClient(GCBrowserActivity activity, ConsumeFinishedListener listener){
        super();
        this.activity = activity;
    }
    public void onPageFinished(WebView webview, String url){
        // The skip flag suppresses masking for exactly one finished page: it is cleared here, so
        // the following load masks again if masking is enabled.
        if (!SharedApplication.isSkipMaskOnce()){
            if (SharedApplication.isMaskEnabled()){
                activity.webView.loadUrl("javascript:mask();");
            }
        }
        else{
            SharedApplication.setSkipMaskOnce(false);
        }

        if(!url.startsWith("warning://")){
            if(url.startsWith("exbrowser://")){
                String[] url2 = url.split("//");
                Uri uri = Uri.parse("http://" + url2[1]);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
            else if(url.startsWith("exbrowsers://")){
                String[] url2 = url.split("//");
                Uri uri = Uri.parse("https://" + url2[1]);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }

        super.onPageFinished(webview, url);
        // Runs on every finished load, after any redirect, so the title-bar spinner stops even
        // when an external viewer was launched.
        activity.setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Older error callback, using WebViewClient's negative error constants.
     * ERROR_UNSUPPORTED_SCHEME replaces the page without a dialog. Any other negative code not
     * listed falls into the default branch and gets the generic error message, with the code
     * appended on its own line.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (errorCode) {
            case -12: // ERROR_BAD_URL
                view.loadData("ERROR:" + description, "text/plain", "utf8");
                GCBrowserActivity.showError(activity, activity.selfRef.getResources().getString(R.string.error_notfound) + "\n" + Integer.toString(errorCode));
                break;
            case -10: // ERROR_UNSUPPORTED_SCHEME
                view.loadData("ERROR:" + description, "text/plain", "utf8");
                break;
            case -6: // ERROR_CONNECT
                view.loadData("ERROR:" + description, "text/plain", "utf8");
                GCBrowserActivity.showError(activity, activity.selfRef.getResources().getString(R.string.error_network) + "\n" + Integer.toString(errorCode));
                break;
            case -4: // ERROR_AUTHENTICATION
                view.loadData("ERROR:" + description, "text/plain", "utf8");
                GCBrowserActivity.showError(activity, activity.selfRef.getResources().getString(R.string.error_unauthorized) + "\n" + Integer.toString(errorCode));
                break;

            default:
                if (errorCode < 0) {
                    view.loadData("ERROR:" + description, "text/plain", "utf8");
                    GCBrowserActivity.showError(activity, activity.selfRef.getResources().getString(R.string.error_normal) + "\n" + Integer.toString(errorCode));
                }
                break;
        }
    }


    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // A failed image, script or style leaves the page as it is; only the page itself is replaced.
        if (!request.isForMainFrame()) {
            return;
        }
        int errorCode = error.getErrorCode();
        String description = error.getDescription().toString();
        switch (errorCode) {
            case -12: // ERROR_BAD_URL
                view.loadData("ERROR:" + description, "text/plain", "utf8");
                GCBrowserActivity.showError(activity, activity.selfRef.getResources().getString(R.string.error_notfound) + "\n" + Integer.toString(errorCode));
                break;
            case -10: // ERROR_UNSUPPORTED_SCHEME
                view.loadData("ERROR:" + description, "text/plain", "utf8");
                break;
            case -6: // ERROR_CONNECT
                view.loadData("ERROR:" + description, "text/plain", "utf8");
                GCBrowserActivity.showError(activity, activity.selfRef.getResources().getString(R.string.error_network) + "\n" + Integer.toString(errorCode));
                break;
            case -4: // ERROR_AUTHENTICATION
                view.loadData("ERROR:" + description, "text/plain", "utf8");
                GCBrowserActivity.showError(activity, activity.selfRef.getResources().getString(R.string.error_unauthorized) + "\n" + Integer.toString(errorCode));
                break;
            default:
                if (errorCode < -2) {
                    view.loadData("ERROR:" + description, "text/plain", "utf8");
                    GCBrowserActivity.showError(activity, activity.selfRef.getResources().getString(R.string.error_normal) + "\n" + Integer.toString(errorCode));
                }

                break;
        }
    }


    /**
     * Returning true tells the WebView the link was handled here and must not be loaded; the final
     * false lets it load anything unmatched. Matching uses the lower-cased copy, but the
     * test-client check and the market and streaming-site intents use the original text.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String url2 = url.toLowerCase();

        if (url.startsWith("g-cluster-testclient01:")) {
            if (Intent.ACTION_MAIN.equals(activity.getIntent().getAction())) {
                String[] url3 = url.split("\\?");
                String[] param = url3[1].split("&");
                String[] ip;
                ip = param[0].split("=");
                if (ip[0].endsWith("ip")) {
                    activity.serverIp = ip[1];
                }
                ip = param[1].split("=");
                if (ip[0].endsWith("port")) {
                    activity.serverPort = ip[1];
                }
                ip = param[2].split("=");
                if (ip[0].endsWith("securityToken")) {
                    activity.securityToken = ip[1];
                }
                // An empty value shows an error dialog, but the TimerThread below is still started
                // and replaces any worker already in the slot.
                if (activity.serverIp.isEmpty() || activity.serverPort.isEmpty() || activity.securityToken.isEmpty()) {
                    activity.showMessage(activity.selfRef.getResources().getString(R.string.error_header), activity.selfRef.getResources().getString(R.string.error_normal));
                }
                activity.worker = new TimerThread(activity);
                activity.worker.start();
            }
            return true;
        }

        else if (url2.equals("extend://")) {
            // ServerUrls.extendUrl has "ex01=ON" appended directly, with no separator added here,
            // when the extended flag is set.
            String url3 = ServerUrls.extendUrl;
            if (activity.extended) {
                url3 = url3 + "ex01=ON";
            }
            activity.webView.loadUrl(url3);
            return true;
        }

        else if (url2.equals("purchase://kansei4itm_free")) {
            // フリー版購入
            activity.gameStarted = true;
            // The free path renews the session and passes the returned timestamp and freeUserId to
            // a mode-0 PurchaseThread; the spinner shown here is hidden by the success or error
            // task.
            long timestamp = GCBrowserActivity.renewSession(activity);
            activity.setProgressVisible(true);
            activity.worker = new PurchaseThread(activity, activity.selfRef, activity.freeUserId, timestamp, 0);
            activity.worker.start();
            return true;
        }


        else if (url2.startsWith("purchase://kansei4itm_purchase") || url2.startsWith("purchase://kansei4itm_ext")) {
            // プレミアム版購入
            boolean extended = false;
            if (url2.startsWith("purchase://kansei4itm_ext")) {
                extended = true;
            }
            // Without an active session no purchase proceeds. A stored household id gets the
            // account warning; otherwise the purchase and expiry values are reset to -1 and saved
            // before the initial-error dialog.
            if (!activity.sessionActive) {
                if (activity.householdId != null) {
                    activity.showMessage(activity.getResources().getString(R.string.error_purchase), activity.getResources().getString(R.string.warning_account));
                    return true;
                }
                else {
                    activity.householdId = null;
                    activity.purchaseDate = -1;
                    activity.expiredDate = -1;
                    activity.saveState();
                    activity.showMessage(activity.getResources().getString(R.string.error_purchase), activity.getResources().getString(R.string.web_view_purchase_initial_error));
                    return true;
                }
            }
            String[] account = url2.split("//");
            GCBrowserActivity.accountKey = account[1];
            // When startGame declines, a page is chosen by expiry. expiredDate is compared in
            // seconds: 5000 ms becomes 5, and an expiredDate of 6 counts as still valid. Expired
            // users lose their purchase date and are sent to the free page.
            if (!activity.startGame(extended)) {
                String str = ServerUrls.mainUrl;
                long milliseconds = System.currentTimeMillis();
                if (((milliseconds / 1000) < activity.expiredDate)) {
                    if (extended) {
                        str = ServerUrls.extendUrl + "ex01=ON";
                    }
                    else {
                        str += "gamestart=ON";
                    }  // ゲームをスタートさせる
                }
                else {
                    activity.purchaseDate = -1;
                    str += "free=ON";  // フリー版に変更させて
                }
                activity.webView.loadUrl(str);
            }
            return true;
        }


        else if (url2.equals("gamestart://kansei4itm_start")) {
            // Same no-session handling as the purchase branch, with the title and message built
            // first and shown in one call.
            if (!activity.sessionActive) {
                String title = "";
                String message = "";
                if (activity.householdId != null) {
                    title += activity.getResources().getString(R.string.error_purchase);
                    message += activity.getResources().getString(R.string.warning_account);
                }
                else {
                    title += activity.getResources().getString(R.string.error_purchase);
                    message += activity.getResources().getString(R.string.web_view_purchase_initial_error);
                    activity.householdId = null;
                    activity.purchaseDate = -1;
                    activity.expiredDate = -1;
                    activity.saveState();
                }
                activity.showMessage(title, message);
                return true;
            }
            // A household id with no signature is discarded along with its expiry, and the change
            // is saved before warning.
            if (activity.householdId != null && activity.signature==null) {
                activity.householdId = null;
                activity.expiredDate = -1;
                activity.saveState();
                activity.showMessage(activity.getResources().getString(R.string.error_purchase), activity.getResources().getString(R.string.warning_account));
                return true;
            }
            // Here expiredDate is divided by 1000 before being sent (6000 becomes 6), and the
            // mode-1 PurchaseThread uses householdId as its token.
            long timestamp = activity.expiredDate / 1000;
            activity.setProgressVisible(true);
            activity.worker = new PurchaseThread(activity, activity.selfRef, activity.householdId, timestamp, 1);
            activity.worker.start();
            String tmp1 = activity.householdId;
            String tmp2 = String.valueOf(timestamp);
            return true;
        }

        else if (url2.equals("inquiry://kansei4itm_purchase")) {
            // 購入問い合わせ画面へ
            int inquiryNo = 1;
            // The inquiry page gets the household id appended as the notes value. It opens in
            // WebViewContainerActivity with 1 as the back-activity extra, and this screen then
            // finishes.
            String strurl = "https://www2.streaming-service.example/game/user/input?ref=singleApp&notes=" + activity.householdId;
            Intent intent = new Intent(activity.getApplicationContext(), WebViewContainerActivity.class);
            intent.putExtra("intent_key_open_url", strurl);
            intent.putExtra("intent_key_back_activity", inquiryNo);
            activity.startActivity(intent);
            activity.finish();
            return true;
        }

        else if (url2.startsWith("market:")) {
            // Store links leave the app through ACTION_VIEW, and this screen finishes.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            activity.finish();
            return true;
        }


        else if (url2.startsWith("http://streaming-service.example") || url2.startsWith("https://streaming-service.example")) {
            // Links to the streaming service's own site also go to an external viewer, and this
            // screen finishes.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            activity.finish();
            return true;
        }

        else if (url2.startsWith("back://")) {
            // Back links are consumed and nothing happens.
            return true;
        }

        else if (url2.startsWith("info://")) {
            // Users without a household id renew the session and take freeUserId as their id
            // before the settings screen opens; the activity's timer is then cancelled.
            if (activity.householdId == null) {
                GCBrowserActivity.renewSession(activity);
                activity.householdId = activity.freeUserId;
            }
            Intent i = new Intent(activity.getApplicationContext(), BrowserPreferenceActivity.class);
            i.putExtra("userinfo", activity.householdId);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
            GCBrowserActivity.cancelTimer(activity);

            return true;
        }

        return false;
    }
}
