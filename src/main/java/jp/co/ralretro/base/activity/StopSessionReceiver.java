/*
 * Keeps the streaming activity it was built with and forwards each delivery to it. Which actions
 * reach it is decided where it is registered, not here.
 */
package jp.co.ralretro.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any received broadcast calls the activity's onPause directly.
 */
class StopSessionReceiver extends BroadcastReceiver {
    final StreamingModeActivity activity;

    StopSessionReceiver(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        this.activity.onPause();
    }
}
