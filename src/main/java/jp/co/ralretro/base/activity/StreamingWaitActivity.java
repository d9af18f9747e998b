package jp.co.ralretro.base.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.Timer;

import jp.co.tb.kan4.itm.R;

/**
 * The wait screen shown while the stream starts; it returns to the streaming screen shortly.
 */
public class StreamingWaitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming_wait);
        // A daemon timer, so it does not keep the process alive.
        Timer timer = new Timer("StreamingWaitTimer", true);
        // The task runs once, 1000 ms after creation.
        timer.schedule(new StreamingWaitTask(this), 1000);
    }
}
