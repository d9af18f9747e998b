/*
 * Timer task that posts MESSAGE_TYPE_STOPSCALING to the overlay handler on each run once fadeDelay
 * ms have passed since lastUserTime.
 */
package jp.co.ralretro.base.activity;

import android.os.Message;

import java.util.TimerTask;

class ScalingTimeoutTask extends TimerTask {
    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        // Example: with lastUserTime 5000 and fadeDelay 2000, every run from t=7000 posts, until
        // lastUserTime moves forward.
        if (currentTime >= GamepadOverlay.lastUserTime + GamepadOverlay.fadeDelay) {
            Message msg = GamepadOverlay.handler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_STOPSCALING);
            GamepadOverlay.handler.sendMessage(msg);
        }
    }
}
