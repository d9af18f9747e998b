/*
 * Fades the overlay's anchor view from opaque to transparent over 1000 ms on the UI thread.
 * Fill-after keeps it transparent until FadeInRunnable restores it.
 */
package jp.co.ralretro.base.activity;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

class FadeOutRunnable implements Runnable {
    FadeOutRunnable(InactivityTimerThread timer) {
    }

    @Override
    public void run() {
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(1000);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        GamepadOverlay.anchorView.startAnimation(animation);
    }
}
