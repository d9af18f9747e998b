package jp.co.ralretro.base.activity;

import android.content.Intent;

import androidx.preference.Preference;

import jp.ralrerio.browser.BrowserPreferenceActivity;

/**
 * Opens the FAQ page in the in-app web view; back-activity code 2 or 3 returns the user to the
 * settings screen it was opened from (BrowserPreferenceActivity or StreamingModePreferenceActivity).
 */
class FaqLinkClickListener implements Preference.OnPreferenceClickListener {
    final StreamingPreferenceFragment fragment;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity().getApplicationContext(), WebViewContainerActivity.class);
        // The URL is passed by extra key, which WebViewContainerActivity reads in onCreate.
        intent.putExtra("intent_key_open_url", "https://portal.example/sp/app/studio/faq2.html");
        intent.putExtra("intent_key_back_activity", fragment.getActivity() instanceof BrowserPreferenceActivity ? 2 : 3);
        fragment.startActivity(intent);
        return true;
    }

    FaqLinkClickListener(StreamingPreferenceFragment fragment) {
        this.fragment = fragment;
    }
}
