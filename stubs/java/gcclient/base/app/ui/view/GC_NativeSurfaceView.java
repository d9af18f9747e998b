package gcclient.base.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the streaming SDK's native video view; no decoder or renderer is rebuilt, so it
 * shows a black picture that takes the zoom and pan it is given.
 */
public class GC_NativeSurfaceView extends View {
    private boolean ready = false;

    public GC_NativeSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void initialize() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void setScale(float scale, float dx, float dy) {
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(scale == 1.0f ? 0 : getTranslationX() + dx);
        setTranslationY(scale == 1.0f ? 0 : getTranslationY() + dy);
    }

    public void requestRender() {
        postInvalidate();
    }

    public void release() {
        ready = false;
    }
}
