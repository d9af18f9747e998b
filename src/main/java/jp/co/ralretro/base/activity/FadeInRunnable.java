/*
 * Posted to the UI thread to snap the overlay's anchor view back to full opacity, then clears the
 * timer's timedOut flag so the timer counts idle time again.
 */
package jp.co.ralretro.base.activity;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

class FadeInRunnable implements Runnable {
    final InactivityTimerThread timer;

    FadeInRunnable(InactivityTimerThread timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        // A duration of 0 makes the fade-in instant, and fill-after keeps alpha at 1 once it ends.
        animation.setDuration(0);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        GamepadOverlay.anchorView.startAnimation(animation);
        this.timer.timedOut = false;
    }
}
