/*
 * A click on any button, whichever it was, closes the dialog, releases the activity's session and
 * finishes the activity, the same teardown as the cancel listener.
 */
package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

class DismissAndExitClickListener implements DialogInterface.OnClickListener {
    final StreamingModeActivity activity;

    DismissAndExitClickListener(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.releaseSession();
        this.activity.finish();
    }
}
