package jp.co.ralretro.base.activity;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

/**
 * Runs the engine's session loop, which returns when the session stops.
 */
class NativeStartRunnable implements Runnable {
    final NativeStartThread thread;

    NativeStartRunnable(NativeStartThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // Blocks this thread until the session stops, so it has to run off the UI thread.
        GCGamePad.startNative();
    }
}
