/*
 * Timer task that leaves the waiting screen for StreamingModeActivity when it fires. It suppresses
 * the transition animation and finishes the waiting activity so back does not return to it.
 */
package jp.co.ralretro.base.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.TimerTask;

class StreamingWaitTask extends TimerTask {
    final StreamingWaitActivity activity;

    StreamingWaitTask(StreamingWaitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Activity waitActivity = this.activity;
        Intent intent = new Intent(waitActivity.getApplicationContext(), StreamingModeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        waitActivity.startActivity(intent);
        waitActivity.overridePendingTransition(0, 0);
        waitActivity.finish();
    }
}
