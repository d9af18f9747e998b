package jp.co.ralretro.base.activity;

import android.content.Intent;

import androidx.preference.Preference;

/**
 * Opens the FAQ page in the in-app web view; back-activity code 3 returns the user to the
 * streaming preference screen.
 */
class FaqLinkClickListener implements Preference.OnPreferenceClickListener {
    final StreamingPreferenceFragment fragment;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity().getApplicationContext(), WebViewContainerActivity.class);
        // The URL is passed by extra key, which WebViewContainerActivity reads in onCreate.
        intent.putExtra("intent_key_open_url", "https://portal.example/sp/app/studio/faq2.html");
        intent.putExtra("intent_key_back_activity", 3);
        fragment.startActivity(intent);
        return true;
    }

    FaqLinkClickListener(StreamingPreferenceFragment fragment) {
        this.fragment = fragment;
    }
}
