/*
 * Cancelling the dialog hands teardown to the activity's exitStreaming; unlike the DismissAndExit
 * listeners, nothing is dismissed or released here.
 */
package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    final StreamingModeActivity activity;

    ExitOnCancelListener(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        this.activity.exitStreaming();
    }
}
