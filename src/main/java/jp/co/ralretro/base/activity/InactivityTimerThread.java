/*
 * Background thread that fades the gamepad overlay out after GamepadOverlay.timeoutMs without a
 * touch and fades it back in on request, checking every 100 ms. Both fades run on the UI thread
 * through GamepadOverlay.host. requestFadeIn() sets a static flag that the loop consumes, and
 * FadeInRunnable clears timedOut so idle checks resume.
 */
package jp.co.ralretro.base.activity;

import androidx.preference.W;

class InactivityTimerThread extends Thread {

    private long lastActivityTime = System.currentTimeMillis();
    private volatile boolean stopped = false;
    volatile boolean timedOut = false;
    /**
     * Static, so a request made through any instance is consumed by whichever running thread polls
     * first.
     */
    private static volatile boolean fadeInPending = false;

    @Override
    public void run() {
        while (!stopped) {
            if (!timedOut) {
                lastActivityTime = System.currentTimeMillis();
                if ((lastActivityTime - GamepadOverlay.lastTouchTime) > GamepadOverlay.timeoutMs) {
                    timedOut = true;
                    // Actually fade out
                    if (GamepadOverlay.streamMode == 0) {
                        // Only stream mode 0 fades out; in other modes timedOut is still set, but
                        // the overlay stays visible.
                        GamepadOverlay.host.runOnUiThread(new FadeOutRunnable(this));
                    }
                }
            }

            if (fadeInPending) {
                // Cleared before posting, so each request produces one fade-in.
                fadeInPending = false;
                GamepadOverlay.host.runOnUiThread(new FadeInRunnable(this));
            }

            try {
                Thread.sleep(100); // Check the timeout every 100ms
            } catch (InterruptedException e) {
                W.r(e);
            }
        }
    }

    public InactivityTimerThread()
    {
        // Resetting the touch time here keeps an old value from timing out on the first poll.
        GamepadOverlay.lastTouchTime = System.currentTimeMillis();
    }

    public void requestFadeIn() {
        fadeInPending = true;
    }

    public void stopTimer() {
        stopped = true;
    }

    // Must call |requestFadeIn| or this will be stuck true
    public boolean isTimedOut() {
        return timedOut;
    }
}
