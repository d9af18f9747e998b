/*
 * Starts the native side of streaming off the UI thread. It polls every 100 ms until
 * gcclientNativeBuffuerView reports ready, skipping the wait if the view is null, then calls
 * GCGamePad.a and stops on any nonzero result. On 0 it runs startConnection and gc_set_object,
 * then cancels and clears mRenderTimer if it is set and posts MESSAGE_TYPE_START_RENDER. Last, it
 * unblocks input and starts a NativeStartRunnable thread.
 */
package jp.co.ralretro.base.activity;

import android.os.Message;

import androidx.preference.W;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

public class NativeStartThread extends Thread {
    final StreamingModeActivity activity;

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        if (StreamingModeActivity.gcclientNativeBuffuerView != null) {
            while (!StreamingModeActivity.gcclientNativeBuffuerView.isReady()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }
        }
        int ret = GCGamePad.a();
        if (ret != 0) {
            return;
        }
        this.activity.startConnection();
        StreamingModeActivity.gc_set_object();
        if (StreamingModeActivity.mRenderTimer != null) {
            StreamingModeActivity.mRenderTimer.cancel();
            StreamingModeActivity.mRenderTimer.purge();
            StreamingModeActivity.mRenderTimer = null;
            Message msg = StreamingModeActivity.mHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_START_RENDER);
            StreamingModeActivity.mHandler.sendMessage(msg);
        }
        try {
            this.activity.inputBlocked = false;
            new Thread(new NativeStartRunnable(this)).start();
        } catch (Exception e2) {
            W.r(e2);
        }
    }

    public NativeStartThread(StreamingModeActivity _activity) {
        this.activity = _activity;
        setName("StreamingModeNativeThread");
    }
}
