package app.base.ui.common.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the back press goes through onBackRequested.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    /**
     * Subclasses override this to change what back does; by default the screen finishes.
     */
    protected void onBackRequested() {
        finish();
    }
}
