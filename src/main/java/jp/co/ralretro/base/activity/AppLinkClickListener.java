package jp.co.ralretro.base.activity;

import android.content.Intent;

import androidx.preference.Preference;

/**
 * Opens the app's own page in the in-app web view; code 3 maps back to
 * StreamingModePreferenceActivity.
 */
class AppLinkClickListener implements Preference.OnPreferenceClickListener {
    final StreamingPreferenceFragment fragment;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity().getApplicationContext(),
                WebViewContainerActivity.class);
        intent.putExtra("intent_key_open_url", "https://portal.example/sp/app/studio/atc4_itami/index.html");
        intent.putExtra("intent_key_back_activity", 3);
        fragment.startActivity(intent);
        return true;
    }

    AppLinkClickListener(StreamingPreferenceFragment fragment){
        this.fragment = fragment;
    }
}
