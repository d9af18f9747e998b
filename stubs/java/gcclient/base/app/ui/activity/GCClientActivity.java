/*
 * Shows and dismisses an untitled spinner dialog and hides the system bars.
 */
package gcclient.base.app.ui.activity;

import android.app.ProgressDialog;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the streaming SDK's base activity: its progress dialog and full-screen mode.
 */
public class GCClientActivity extends FragmentActivity {
    private ProgressDialog progressDialog;

    public void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, null, null, true);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
