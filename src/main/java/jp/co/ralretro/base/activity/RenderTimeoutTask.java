package jp.co.ralretro.base.activity;

import androidx.preference.W;

import java.util.TimerTask;

/**
 * Runs when no frame has rendered in time, and queues the error dialog with W's title and
 * message strings.
 */
class RenderTimeoutTask extends TimerTask {
    final StreamingModeActivity activity;

    RenderTimeoutTask(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        // Runs on the Timer's background thread, not the UI thread.
        this.activity.queueDialog(W.o(), W.n());
    }
}
