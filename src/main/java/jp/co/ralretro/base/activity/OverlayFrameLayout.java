/*
 * A FrameLayout built on the application context of the given Context, whose layout pass does
 * nothing beyond FrameLayout's own.
 */
package jp.co.ralretro.base.activity;

import android.content.Context;
import android.widget.FrameLayout;

class OverlayFrameLayout extends FrameLayout {
    public OverlayFrameLayout(StreamingModeActivity _activity, Context context) {
        super(context.getApplicationContext());
    }

    @Override // android.view.ViewGroup
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
