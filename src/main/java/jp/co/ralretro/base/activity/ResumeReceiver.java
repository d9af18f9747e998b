/*
 * Any broadcast this receiver gets calls the activity's onResume directly, outside the normal
 * lifecycle callbacks.
 */
package jp.co.ralretro.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ResumeReceiver extends BroadcastReceiver {
    final StreamingModeActivity activity;

    ResumeReceiver(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        this.activity.onResume();
    }
}
