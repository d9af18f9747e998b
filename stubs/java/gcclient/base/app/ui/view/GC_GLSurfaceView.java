package gcclient.base.app.ui.view;

import android.content.Context;

/**
 * Stand-in for the streaming SDK's OpenGL video view; it is the native view's stand-in.
 */
public class GC_GLSurfaceView extends GC_NativeSurfaceView {
    public GC_GLSurfaceView(Context context) {
        super(context);
    }
}
