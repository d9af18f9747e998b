/*
 * When the timer fires, sends value 0 for code 116 through GCGamePad.m, on the Timer's thread.
 */
package jp.co.ralretro.base.activity;

import java.util.TimerTask;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

class PauseKeyReleaseTask extends TimerTask {
    PauseKeyReleaseTask(StreamingModeActivity a) {
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        GCGamePad.m(116, 0);
    }
}
