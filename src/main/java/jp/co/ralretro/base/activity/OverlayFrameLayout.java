package jp.co.ralretro.base.activity;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Built on the application context, not the activity passed in.
 */
class OverlayFrameLayout extends FrameLayout {
    public OverlayFrameLayout(StreamingModeActivity _activity, Context context) {
        super(context.getApplicationContext());
    }

    @Override // android.view.ViewGroup
    protected void onLayout(boolean truth, int contenderA, int contenderB, int implementation, int support) {
        super.onLayout(truth, contenderA, contenderB, implementation, support);
    }
}
