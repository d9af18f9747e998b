/*
 * Settings screen shown during a streaming session. It hosts StreamingPreferenceFragment with the
 * gamepad mode and user info from its launch intent. The title button or the back key returns to
 * StreamingModeActivity. Pausing or leaving the screen broadcasts a stop-session intent and
 * resuming broadcasts a resume-session intent, except around a return to the stream marked by
 * skipNextLifecycle.
 */
package jp.co.ralretro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import jp.co.tb.kan4.itm.R;

public class StreamingModePreferenceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so values from an earlier launch remain when a later intent carries no extras.
     */
    private static int gamepadMode;
    private static String userInfo;

    /**
     * Set just before returning to the streaming screen so the leave hint and pause that follow do
     * not broadcast; onPause or onResume clears it.
     */
    private boolean skipNextLifecycle = false;

    /**
     * Sets the skip flag before leaving, so this activity's own pause does not stop the session
     * being returned to. finish() removes this screen from the back stack.
     */
    private void returnToStreamingMode() {
        this.skipNextLifecycle = true;
        Intent intent = new Intent(getApplicationContext(), StreamingModeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key down returns, so back returns once per press rather than also on release.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            returnToStreamingMode();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_image_left_button) {

            returnToStreamingMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt gives 0 and getString gives null for missing keys. A null userInfo becomes a
            // null root key, and the fragment then adds no preferences.
            gamepadMode = extras.getInt("gamepadmode");
            userInfo = extras.getString("userinfo");
        }
        Log.d("PAD ", "01 gamepadmode " + gamepadMode);

        setContentView(R.layout.activity_preference);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so replacing it again would create a second instance.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // newInstance is called on a throwaway instance. It stores gamepadMode statically and
            // puts userInfo in the arguments as the root key.
            transaction.replace(R.id.main_pref, new StreamingPreferenceFragment().newInstance(userInfo, gamepadMode));
            transaction.commit();
        }
        // タイトルのボタンを表示して設定
        Button button = (Button) findViewById(R.id.title_image_left_button);
        button.setText(R.string.streaming_preference_back_button_label);
        button.setBackgroundResource(R.drawable.setting_01_selector);
        button.setOnClickListener(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onUserLeaveHint leaves the skip set, so the onPause that follows it still skips.
        if (this.skipNextLifecycle) {
            this.skipNextLifecycle = false;
        } else {
            // The one-element loop sends the stop broadcast once.
            for (String str : new String[]{StreamingModeActivity.STOP_SESSION_BROADCAST_NAME}) {
                sendBroadcast(new Intent(str));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whichever of onPause or onResume first sees the flag clears it, so one return skips one
        // broadcast.
        if (this.skipNextLifecycle) {
            this.skipNextLifecycle = false;
            return;
        }
        for (String str : new String[]{StreamingModeActivity.RESUME_SESSION_BROADCAST_NAME}) {
            sendBroadcast(new Intent(str));
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // A leave hint caused by returning to the stream sends no stop broadcast.
        if (this.skipNextLifecycle) {
            return;
        }
        // Pressing home or switching apps from settings stops the session.
        for (String str : new String[]{StreamingModeActivity.STOP_SESSION_BROADCAST_NAME}) {
            sendBroadcast(new Intent(str));
        }
    }

}
