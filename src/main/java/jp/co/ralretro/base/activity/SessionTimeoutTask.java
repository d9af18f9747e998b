package jp.co.ralretro.base.activity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;

/**
 * When the game server is connected, writes "timeout" to a private file (mode 32768 appends)
 * before releasing the session and finishing.
 */
class SessionTimeoutTask extends TimerTask {
    final StreamingModeActivity activity;

    SessionTimeoutTask(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        if (StreamingModeActivity.gameServerConnected) {
            try {
                FileOutputStream fo = this.activity.openFileOutput("technobrain-haneda", 32768);
                fo.write("timeout".getBytes());
                fo.close();
            } catch (IOException e) {
            }
        }
        this.activity.releaseSession();
        this.activity.finish();
    }
}
