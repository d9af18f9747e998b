/*
 * Background thread that polls every 100 ms and posts one MESSAGE_TYPE_CLOSEMENU message to the
 * overlay handler once no touch-down has been recorded for longer than GamepadOverlay.hideDelay.
 * The timedOut flag blocks further messages until reset() records a fresh down time and clears it.
 * stopMonitoring() ends the loop at its next check.
 */
package jp.co.ralretro.base.activity;

import android.os.Message;

import androidx.preference.W;

class IdleMonitorThread extends Thread {
    private long lastTick;
    private volatile boolean stopped;
    private volatile boolean timedOut;

    public IdleMonitorThread() {
        lastTick = System.currentTimeMillis();
        stopped = false;
        timedOut = false;
        // Starting the clock here keeps an old down time from closing the menu on the first poll.
        GamepadOverlay.lastDownTime = System.currentTimeMillis();
    }

    public void stopMonitoring() {
        stopped = true;
    }

    public void reset() {
        GamepadOverlay.lastDownTime = System.currentTimeMillis();
        timedOut = false;
        GamepadOverlay.resetButtons();
    }

    @Override
    public void run() {
        while (!stopped) {
            if (!timedOut) {
                lastTick = System.currentTimeMillis();
                // Example: with hideDelay 3000 and the last down at t=10000, the message goes out
                // on the first poll after t=13000.
                if (lastTick - GamepadOverlay.lastDownTime > GamepadOverlay.hideDelay) {
                    timedOut = true;

                    // Notify the handler that the idle time has elapsed
                    Message msg = GamepadOverlay.handler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_CLOSEMENU);
                    GamepadOverlay.handler.sendMessage(msg);
                }
            }

            try {
                // Check for timeout every 100ms
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt does not end the loop; only stopMonitoring does.
                W.r(e);
            }
        }
    }
}
