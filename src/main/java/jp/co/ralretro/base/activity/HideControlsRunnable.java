/*
 * Hides the overlay's system menu and settings buttons at once, with no animation, and removes
 * them from layout.
 */
package jp.co.ralretro.base.activity;

import android.view.View;

class HideControlsRunnable implements Runnable {
    @Override
    public void run() {
        GamepadOverlay.systemMenuButton.setVisibility(View.GONE);
        GamepadOverlay.settingsButton.setVisibility(View.GONE);
    }
}
