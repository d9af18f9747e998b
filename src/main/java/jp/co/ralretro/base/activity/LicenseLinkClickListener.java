package jp.co.ralretro.base.activity;

import android.content.Intent;

import androidx.preference.Preference;

import jp.ralrerio.browser.BrowserPreferenceActivity;

/**
 * Opens the license/about page in the in-app web view and returns to the settings screen it was
 * opened from afterwards.
 */
class LicenseLinkClickListener implements Preference.OnPreferenceClickListener {
    final StreamingPreferenceFragment fragment;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity().getApplicationContext(), WebViewContainerActivity.class);
        intent.putExtra("intent_key_open_url", "https://www2.portal.example/smartphone_ui2/singleGameApp/info/ios/aboutApp.php");
        intent.putExtra("intent_key_back_activity", fragment.getActivity() instanceof BrowserPreferenceActivity ? 2 : 3);
        fragment.startActivity(intent);
        return true;
    }

    LicenseLinkClickListener(StreamingPreferenceFragment fragment) {
        this.fragment = fragment;
    }
}
