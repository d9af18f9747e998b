/*
 * Disables the overlay's system menu and settings buttons when an animation starts, so they cannot
 * be tapped while it runs. When the animation ends, it sets both to GONE, which removes them from
 * layout.
 */
package jp.co.ralretro.base.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ControlsAnimatorListener extends AnimatorListenerAdapter {

    @Override
    public void onAnimationStart(Animator animation) {
        GamepadOverlay.systemMenuButton.setEnabled(false);
        GamepadOverlay.settingsButton.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        GamepadOverlay.systemMenuButton.setVisibility(View.GONE);
        GamepadOverlay.settingsButton.setVisibility(View.GONE);
    }
}
