/*
 * Every key event, of any key and on both down and up, closes the dialog, releases the session and
 * finishes the activity; returning false leaves the event unconsumed.
 */
package jp.co.ralretro.base.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissAndExitKeyListener implements DialogInterface.OnKeyListener {
    final StreamingModeActivity activity;

    DismissAndExitKeyListener(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        dialog.dismiss();
        this.activity.releaseSession();
        this.activity.finish();
        return false;
    }
}
