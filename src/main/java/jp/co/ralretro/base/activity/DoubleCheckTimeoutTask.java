/*
 * Runs on the Timer's thread when the timeout fires: if the game server is connected, it appends
 * the bytes of "timeout" to the app-private LOCAL_FILE and ignores any write error, then releases
 * the session and finishes the activity whether or not the write happened.
 */
package jp.co.ralretro.base.activity;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;

class DoubleCheckTimeoutTask extends TimerTask {
    final StreamingModeActivity activity;

    DoubleCheckTimeoutTask(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        if (StreamingModeActivity.gameServerConnected && StreamingModeActivity.gameServerConnected) {
            try {
                FileOutputStream fo = this.activity.openFileOutput(StreamingModeActivity.LOCAL_FILE, Context.MODE_APPEND);
                fo.write("timeout".getBytes());
                fo.close();
            } catch (IOException e) {
            }
        }
        this.activity.releaseSession();
        this.activity.finish();
    }
}
