/*
 * Receives the result of the web view error dialog: a button press or a cancel both leave the
 * container for its back activity, so the user does not remain on the hidden page.
 */
package jp.co.ralretro.base.activity;

import android.os.Bundle;

class WebDialogListener implements jp.ralrerio.app.DialogListener {
    final WebViewContainerActivity container;

    WebDialogListener(WebViewContainerActivity container) {
        this.container = container;
    }

    @Override
    public void onDialogButtonClick(String tag, Bundle arguments, int which, boolean checked) {
        this.container.navigateToBackActivity();
    }

    @Override
    public void onDialogCancel(String tag, Bundle arguments){
        this.container.navigateToBackActivity();
    }
}
