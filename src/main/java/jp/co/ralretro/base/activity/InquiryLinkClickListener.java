/*
 * Opens the inquiry form in WebViewContainerActivity, passing the stored user info and a fixed
 * title as query parameters, and returns afterwards to the settings screen it came from.
 */
package jp.co.ralretro.base.activity;

import android.content.Intent;

import androidx.preference.Preference;

import jp.ralrerio.browser.BrowserPreferenceActivity;

class InquiryLinkClickListener implements Preference.OnPreferenceClickListener {
    final StreamingPreferenceFragment fragment;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // userInfo is the root key stored by StreamingPreferenceFragment.onCreatePreferences, so this
        // link is only valid after that fragment has been created.
        String inquiryLink = "https://www2.portal.example/game/user/input?" + "ref=singleApp&notes="
                + StreamingPreferenceFragment.userInfo + "&title=" + "TechnoBrainATC4Itm";
        // getActivity() is null once the fragment is detached, so the click must arrive while it
        // is attached.
        Intent intent = new Intent(fragment.getActivity().getApplicationContext(),
                WebViewContainerActivity.class);
        intent.putExtra("intent_key_open_url", inquiryLink);
        // The code is 2 when the fragment sits in BrowserPreferenceActivity and 3 otherwise;
        // WebViewContainerActivity maps 3 to StreamingModePreferenceActivity.
        intent.putExtra("intent_key_back_activity", fragment.getActivity() instanceof BrowserPreferenceActivity ? 2 : 3);
        fragment.startActivity(intent);
        return true;
    }

    InquiryLinkClickListener(StreamingPreferenceFragment fragment){
        this.fragment = fragment;
    }
}
