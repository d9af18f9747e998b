package jp.co.ralretro.base.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key's key down exits streaming, and false is returned, so the dialog still sees the
 * key.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    final StreamingModeActivity activity;

    BackKeyListener(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.activity.exitStreaming();
            return false;
        }
        return false;
    }
}
