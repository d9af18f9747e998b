package jp.co.ralretro.base.activity;

import androidx.preference.W;

import java.util.TimerTask;

/**
 * Queues a dialog with the message and title strings from W.
 */
class ServerConfigTask extends TimerTask {
    final StreamingModeActivity activity;

    ServerConfigTask(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        String dialogTitle = W.n();
        String dialogMessage = W.o();
        this.activity.queueDialog(dialogMessage, dialogTitle);
    }
}
