package jp.ralrerio.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.ralretro.base.activity.StreamingPreferenceFragment;
import jp.co.tb.kan4.itm.R;

/**
 * The settings opened from the portal (info://) for the user id in the "userinfo" extra, kept for
 * later starts without it; its title button returns to the portal.
 */
public class BrowserPreferenceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so a later instance started without the extra reuses the id.
     */
    private static String userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        // Only on first creation; after a recreate the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            // Without the extra (a web page's return by FLAG_ACTIVITY_CLEAR_TOP) the user id of the
            // previous launch stays.
            if (getIntent().hasExtra("userinfo")) {
                userInfo = getIntent().getStringExtra("userinfo");
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.main_pref,
                    new StreamingPreferenceFragment().newInstance(userInfo, StreamingPreferenceFragment.MODE_NONE)).commit();
        }
        Button button = (Button) findViewById(R.id.title_image_left_button);
        button.setText(R.string.general_back);
        button.setBackgroundResource(R.drawable.setting_01_selector);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), GCBrowserActivity.class);
        // CLEAR_TOP returns to the portal screen already in the task and closes the screens above
        // it, instead of stacking a new portal.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
