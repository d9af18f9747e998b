/*
 * Builds the streaming settings list from an XML resource, fills in the version and
 * user-information summaries, and wires the link entries to listeners that open pages in
 * WebViewContainerActivity. The user info travels as the preference root key: newInstance puts it
 * in the arguments, and onCreatePreferences receives it, stores it for InquiryLinkClickListener
 * and formats it. The gamepad mode stored by newInstance decides whether the mode checkbox is
 * locked on and which child checkboxes updateChildCheckboxLayouts restyles.
 */
package jp.co.ralretro.base.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.W;

import jp.co.tb.kan4.itm.R;

/**
 * Settings screen for streaming; gamepadMode and userInfo are static, so the latest newInstance
 * call and the latest onCreatePreferences call set them for every instance.
 */
public class StreamingPreferenceFragment extends androidx.preference.PreferenceFragmentCompat {

    //コントローラー表示設定
    private static int gamepadMode;
    public static final int MODE_NONE = 0;
    /**
     * Set only in onCreatePreferences and null before then; InquiryLinkClickListener reads it
     * directly.
     */
    static String userInfo;

    /**
     * Gives each child checkbox the focus layout when the gamepad is shown and the no-focus layout
     * otherwise. Only layouts change; checked states stay as they are.
     */
    final void updateChildCheckboxLayouts(boolean gamepadShown)
    {
        int index = 0;

        String[] checkboxKeys = new String[3];
        checkboxKeys[0] = "streaming_vibration_checkbox_key";
        checkboxKeys[1] = "streaming_gamepad_fadeout_checkbox_key";
        checkboxKeys[2] = "streaming_gamepad_mode_checkbox_key";

        String[] checkboxKeysWithoutMode = new String[2];
        checkboxKeysWithoutMode[0] = "streaming_vibration_checkbox_key";
        checkboxKeysWithoutMode[1] = "streaming_gamepad_fadeout_checkbox_key";

        Log.d("PAD ", "03 gamepadmode " + gamepadMode);

        // Mode 0 restyles all three checkboxes; any other mode leaves the mode checkbox alone,
        // since onCreatePreferences disables it when mode is 1.
        if (gamepadMode == 0) {
            index = 0;
            while (index < checkboxKeys.length) {
                String key = checkboxKeys[index];
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(key);
                // findPreference returns null for keys absent from the inflated XML, and those
                // keys are skipped.
                if (checkBoxPreference != null) {
                    if (gamepadShown) {
                        checkBoxPreference.setLayoutResource(R.layout.preference_child_checkbox);
                    } else {
                        checkBoxPreference.setLayoutResource(R.layout.preference_child_checkbox_for_no_focus);
                    }
                }
                index += 1;
            }
        }else {
            index = 0;
            while (index < checkboxKeysWithoutMode.length){
                String key = checkboxKeysWithoutMode[index];
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(key);
                if (checkBoxPreference != null) {
                    if (gamepadShown) {
                        checkBoxPreference.setLayoutResource(R.layout.preference_child_checkbox);
                    } else {
                        checkBoxPreference.setLayoutResource(R.layout.preference_child_checkbox_for_no_focus);
                    }
                }
                index += 1;
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // A null root key means no user info, so the screen stays empty and the substring calls
        // below are never reached.
        if (rootKey == null)
            return;
        addPreferencesFromResource(R.xml.streaming_preference);
        // Must run before the formatting below and before any inquiry link can be clicked.
        StreamingPreferenceFragment.userInfo = rootKey;

        CheckBoxPreference modePreference = (CheckBoxPreference) findPreference("streaming_gamepad_mode_checkbox_key");
        // Mode 1 locks the mode checkbox on; the XML must define this key, or the calls below
        // throw.
        if (gamepadMode == 1) {
            modePreference.setEnabled(false);
            modePreference.setChecked(true);
        }
        CheckBoxPreference showPreference = (CheckBoxPreference) findPreference("streaming_gamepad_show_checkbox_key");
        if (showPreference != null)
            showPreference.setOnPreferenceChangeListener(new GamepadShowChangeListener(this));
        // Reads the saved show setting, which is true when it has never been saved.
        boolean show = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("streaming_gamepad_show_checkbox_key", true);
        // Only the shown case is applied here; when it is false, the layouts from the XML remain.
        if (show) {
            updateChildCheckboxLayouts(show);
        }

        findPreference("streaming_preference_version").setSummary(W.l(W.m()));

        // Shown as XXXX-XXXX--XXXX
        String userInformation = userInfo.substring(0, 4) + "-" + userInfo.substring(4, 8) + "--" + userInfo.substring(8, 12);
        // The substring calls above need userInfo to have at least 12 characters, and any
        // characters after the twelfth are dropped. Example: ABCDEFGHIJKLM is shown as
        // ABCD-EFGH--IJKL.
        findPreference("streaming_preference_user_information").setSummary(userInformation);

        // Each link entry is optional; a missing key just gets no listener.
        Preference faqPreference = findPreference("streaming_preference_faq");
        if (null != faqPreference)
            faqPreference.setOnPreferenceClickListener(new FaqLinkClickListener(this));
        Preference inquiryPreference = findPreference("streaming_preference_link_inquiry");
        if (null != inquiryPreference)
            inquiryPreference.setOnPreferenceClickListener(new InquiryLinkClickListener(this));
        Preference licensePreference = findPreference("streaming_preference_link_license");
        if (null != licensePreference)
            licensePreference.setOnPreferenceClickListener(new LicenseLinkClickListener(this));
        Preference appPreference = findPreference("streaming_preference_app");
        if (null != appPreference)
            appPreference.setOnPreferenceClickListener(new AppLinkClickListener(this));
    }

    /**
     * Returns a new fragment, but stores mode in the static gamepadMode, shared by every instance,
     * rather than in the fragment's arguments.
     */
    public StreamingPreferenceFragment newInstance(String rootKey, int mode) {
        StreamingPreferenceFragment fragment = new StreamingPreferenceFragment();
        //このプロパティの値でコントローラー設定を制御
        gamepadMode = mode;
        Log.d("PAD " , "02 gamepadmode " + gamepadMode);

        Bundle bundle = new Bundle();

        // This argument key is the one the preference library reads as the root key passed to onCreatePreferences.
        bundle.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);
        fragment.setArguments(bundle);
        return fragment;
    }
}
