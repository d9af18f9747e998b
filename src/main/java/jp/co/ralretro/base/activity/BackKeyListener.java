package jp.co.ralretro.base.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keycode 4 is BACK. It exits streaming but returns false, so the dialog still sees the key.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    final StreamingModeActivity activity;

    BackKeyListener(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            this.activity.exitStreaming();
            return false;
        }
        return false;
    }
}
