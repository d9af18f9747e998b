/*
 * A click sends code 65535 to GCGamePad.m with value 1 and then with 0, back to back on the
 * click's thread.
 */
package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

class GamepadResetListener implements DialogInterface.OnClickListener {
    GamepadResetListener(StreamingModeActivity _activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GCGamePad.m(65535, 1);
        GCGamePad.m(65535, 0);
    }
}
