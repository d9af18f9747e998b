/*
 * Pairs a gamepad view id with a key code and caches that view's rectangle in window coordinates,
 * so a touch point can be hit-tested against it. updateBounds must run after layout and before
 * contains, because the bounds start at 0.
 */
package jp.co.ralretro.base.activity;

import android.widget.ImageView;

class ViewBounds {
    private int left;
    private int right;
    private int bottom;
    private int top;
    private final int keyCode;
    private final int viewId;

    public ViewBounds(int id, int keyCode) {
        this.viewId = id;
        this.keyCode = keyCode;
    }

    public int getViewId() {
        return this.viewId;
    }

    public int getKeyCode() {
        return this.keyCode;
    }

    /**
     * Edges are inclusive. Example: a view at left 100 with width 50 matches x from 100 to 150.
     */
    public boolean contains(int x, int y) {
        if (x >= this.left && x <= this.right && y >= this.top && y <= this.bottom) {
            return true;
        }
        return false;
    }

    public void updateBounds() {
        ImageView v = (ImageView) GamepadOverlay.rootView.findViewById(this.viewId);
        // If the id is not found under the root view, the previous bounds are kept.
        if (v != null) {
            int[] location = new int[2];
            v.getLocationInWindow(location);

            int locationX = this.left = location[0];
            int locationY = this.top = location[1];

            this.right = locationX + v.getWidth();
            this.bottom = locationY + v.getHeight();
        }
    }
}
