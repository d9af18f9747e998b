/*
 * When the timer fires, sends value 0 for code 117 through GCGamePad.m, on the Timer's thread.
 */
package jp.co.ralretro.base.activity;

import java.util.TimerTask;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

class ResumeKeyReleaseTask extends TimerTask {
    ResumeKeyReleaseTask(StreamingModeActivity a) {
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        GCGamePad.m(117, 0);
    }
}
