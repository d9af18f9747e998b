package jp.co.ralretro.base.activity;

import androidx.preference.Preference;

/**
 * Restyles the child checkboxes when the show-gamepad box changes, and accepts the change.
 */
class GamepadShowChangeListener implements Preference.OnPreferenceChangeListener {
    final StreamingPreferenceFragment fragment;

    GamepadShowChangeListener(StreamingPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A CheckBoxPreference passes its new state as a Boolean.
        fragment.updateChildCheckboxLayouts((Boolean) newValue);
        // Returning true lets the box store the new state; false would keep the old one.
        return true;
    }
}
