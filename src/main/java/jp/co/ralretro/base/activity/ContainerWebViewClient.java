/*
 * Web view client for WebViewContainerActivity that sets the title bar after each page finishes
 * and, when W.q() is false, shows the type-1 error dialog on link navigation.
 */
package jp.co.ralretro.base.activity;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.preference.W;

import jp.co.tb.kan4.itm.R;

public class ContainerWebViewClient extends WebViewClient {
    final WebViewContainerActivity container;

    @Override
    public void onPageFinished(WebView webView, String url) {
        // A title from the asset table takes priority; the page's own title is only the fallback.
        String title = PageTitleLookup.lookupTitle(url);
        if (title == null)
            title = webView.getTitle();
        // Reset to the app name first so a page with no usable title does not keep the previous
        // page's title.
        this.container.titleLabel.setText(R.string.app_name);
        if (title != null && !title.isEmpty())
            this.container.titleLabel.setText(title);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (!W.q()) {
            this.container.showError(1);
            // Returning false still lets the WebView load the URL itself; showError hides the view
            // behind the dialog.
            return false;
        }
        return super.shouldOverrideUrlLoading(view, request);

    }

    public ContainerWebViewClient(WebViewContainerActivity container) {
        this.container = container;
    }
}
