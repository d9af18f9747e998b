/*
 * Handles a click on a settings entry by opening a fixed page in WebViewContainerActivity, with a
 * back-activity code chosen from the type of the activity hosting the fragment.
 */
package jp.co.ralretro.base.activity;

import android.content.Intent;

import androidx.preference.Preference;

import jp.ralrerio.browser.BrowserPreferenceActivity;

/**
 * Opens the app's own page in the in-app web view; code 2 maps back to
 * BrowserPreferenceActivity, code 3 to StreamingModePreferenceActivity.
 */
class AppLinkClickListener implements Preference.OnPreferenceClickListener {
    final StreamingPreferenceFragment fragment;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // getActivity() is null once the fragment is detached, so this only works while the
        // fragment is attached.
        Intent intent = new Intent(fragment.getActivity().getApplicationContext(),
                WebViewContainerActivity.class);
        intent.putExtra("intent_key_open_url", "https://portal.example/sp/app/studio/atc4_itami/index.html");
        // WebViewContainerActivity throws when this extra is 0 or missing, so it must always be
        // set.
        intent.putExtra("intent_key_back_activity", fragment.getActivity() instanceof BrowserPreferenceActivity ? 2 : 3);
        fragment.startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }

    AppLinkClickListener(StreamingPreferenceFragment fragment){
        this.fragment = fragment;
    }
}
