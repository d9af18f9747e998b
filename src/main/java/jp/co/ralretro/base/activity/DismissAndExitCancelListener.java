/*
 * When the dialog is cancelled, closes it, releases the activity's session and finishes the
 * activity, in that order.
 */
package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

class DismissAndExitCancelListener implements DialogInterface.OnCancelListener {
    final StreamingModeActivity activity;

    DismissAndExitCancelListener(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        this.activity.releaseSession();
        this.activity.finish();
    }
}
