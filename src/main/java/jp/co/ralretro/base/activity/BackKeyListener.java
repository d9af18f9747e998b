package jp.co.ralretro.base.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keycode 4 is BACK. Its key down (action 0) exits streaming, and false is returned, so the dialog
 * still sees the key.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    final StreamingModeActivity activity;

    BackKeyListener(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 4 && event.getAction() == 0) {
            this.activity.exitStreaming();
            return false;
        }
        return false;
    }
}
