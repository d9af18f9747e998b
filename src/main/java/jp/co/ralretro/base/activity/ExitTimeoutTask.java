/*
 * On the Timer's thread, appends "timeout" to the private LOCAL_FILE when the game server is
 * connected, ignoring any IOException, then releases the session and finishes the activity in
 * every case.
 */
package jp.co.ralretro.base.activity;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;

class ExitTimeoutTask extends TimerTask {
    final StreamingModeActivity activity;

    ExitTimeoutTask(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        if (StreamingModeActivity.gameServerConnected) {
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
