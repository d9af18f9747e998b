/*
 * Sends a click on the title bar's back button to the container's back navigation, which starts
 * the recorded back activity and finishes the container.
 */
package jp.co.ralretro.base.activity;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener {
    final WebViewContainerActivity container;

    BackButtonClickListener(WebViewContainerActivity container) {
        this.container = container;
    }

    @Override
    public void onClick(View view) {
        WebViewContainerActivity.backPressed(this.container);
    }
}
