/*
 * A click on any button calls the activity's exitStreaming and does nothing else.
 */
package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
    final StreamingModeActivity activity;

    ExitOnClickListener(StreamingModeActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.exitStreaming();
    }
}
