/*
 * Drives StreamingModePreferenceActivity under Robolectric, opened with the extras and flag that
 * the streaming screen's settings button uses. One test checks the shown user id and version, and
 * that each link preference opens WebViewContainerActivity on a page PageTitleLookup can name.
 * Another checks how the gamepad mode extra and the show-gamepad box set the child checkboxes'
 * state and layouts. The last follows the stop and resume broadcasts through leaving, returning
 * and both ways back to StreamingModeActivity.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import androidx.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import jp.co.tb.kan4.itm.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * The Robolectric application, whose shadow records started activities and sent broadcasts for
     * every test here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** As StreamingModeActivity's settings button starts it. */
    private ActivityController<StreamingModePreferenceActivity> open(int mode) {
        // The mode extra is 0 or 1 in these tests, and the user id is the 12-digit form
        // GCBrowserActivity draws.
        Intent intent = new Intent(app, StreamingModePreferenceActivity.class).putExtra("gamepadmode", mode)
                .putExtra("userinfo", "123456789012").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and the resume broadcast is already sent.
        return Robolectric.buildActivity(StreamingModePreferenceActivity.class, intent).setup();
    }

    private static StreamingPreferenceFragment fragment(ActivityController<StreamingModePreferenceActivity> c) {
        // The settings fragment is looked up by its container id, as the activity places it there.
        return (StreamingPreferenceFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.main_pref);
    }

    /** The broadcast actions sent since the last call. */
    private List<String> sent() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        // Clearing after reading means each call returns only the broadcasts sent since the
        // previous call.
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }

    @Test
    public void settingsShowUserAndOpenLinkPages() {
        // recreate() checks that the fragment and title button are still set up after a
        // configuration change.
        ActivityController<StreamingModePreferenceActivity> c = open(0).recreate(); // as on rotation
        assertEquals("Back", ((Button) c.get().findViewById(R.id.title_image_left_button)).getText().toString());
        StreamingPreferenceFragment f = fragment(c);
        // The id 123456789012 is shown split into groups, as 1234-5678--9012.
        assertEquals("1234-5678--9012", f.findPreference("streaming_preference_user_information").getSummary());
        assertNotNull(f.findPreference("streaming_preference_version").getSummary());
        String[] keys = {"faq", "link_inquiry", "link_license", "app"};
        String[] titles = {"FAQ", "Inquiry", "License", "About this app"};
        for (int i = 0; i < keys.length; i++) {
            f.findPreference("streaming_preference_" + keys[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewContainerActivity.class.getName(), started.getComponent().getClassName());
            // Each link page is opened with 3 as its back-activity extra.
            assertEquals(3, started.getIntExtra("intent_key_back_activity", 0));
            String url = started.getStringExtra("intent_key_open_url");
            assertEquals(titles[i], PageTitleLookup.lookupTitle(url));
            // Only the inquiry page, index 1, carries the user id, as the notes parameter.
            if (i == 1) assertTrue(url, url.contains("notes=123456789012&"));
        }
    }

    @Test
    public void gamepadModeAndShowBoxRestyleChildren() {
        // focus is the normal child layout and noFocus the one used while the show box is
        // unchecked.
        int focus = R.layout.preference_child_checkbox, noFocus = R.layout.preference_child_checkbox_for_no_focus;
        for (int mode = 0; mode < 2; mode++) {
            StreamingPreferenceFragment f = fragment(open(mode));
            CheckBoxPreference show = f.findPreference("streaming_gamepad_show_checkbox_key");
            CheckBoxPreference vibration = f.findPreference("streaming_vibration_checkbox_key");
            CheckBoxPreference fade = f.findPreference("streaming_gamepad_fadeout_checkbox_key");
            CheckBoxPreference modeBox = f.findPreference("streaming_gamepad_mode_checkbox_key");
            // Mode 1 checks and disables the mode box and gives it a layout other than focus. Mode
            // 0 leaves it unchecked, enabled and on focus.
            assertEquals(mode == 1, modeBox.isChecked());
            assertEquals(mode == 0, modeBox.isEnabled());
            int modeLayout = modeBox.getLayoutResource();
            assertEquals(mode == 0, modeLayout == focus);
            assertTrue(show.isChecked());
            // Unchecking the show box moves vibration and fade to noFocus. The mode box follows
            // only in mode 0; in mode 1 it keeps its own layout.
            show.performClick();
            assertFalse(show.isChecked());
            assertEquals(noFocus, vibration.getLayoutResource());
            assertEquals(noFocus, fade.getLayoutResource());
            assertEquals(mode == 0 ? noFocus : modeLayout, modeBox.getLayoutResource());
            // Checking the box again restores focus on the children, with the same mode-box
            // exception.
            show.performClick();
            assertEquals(focus, vibration.getLayoutResource());
            assertEquals(mode == 0 ? focus : modeLayout, modeBox.getLayoutResource());
        }
    }

    @Test
    public void leavingStopsReturningResumesAndBackSkips() {
        String stop = "jp.co.tb.kan4.stopStreamingSession", resume = "jp.co.tb.kan4.resumeStreamingSession";
        ActivityController<StreamingModePreferenceActivity> c = open(0);
        // Creating and resuming the screen sends exactly one resume broadcast and nothing else.
        assertEquals(List.of(resume), sent());
        // Leaving by user action, then pausing and stopping, sends the stop broadcast.
        c.userLeaving().pause().stop();
        assertTrue(sent().contains(stop));
        c.restart().resume();
        assertEquals(List.of(resume), sent());
        // First way back, the back key. c2 below checks the second way, the title button.
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ActivityController<StreamingModePreferenceActivity> c2 = open(0);
        // Drains c2's resume broadcast, so the final check sees only what the teardown sends.
        sent();
        c2.get().findViewById(R.id.title_image_left_button).performClick();
        for (ActivityController<StreamingModePreferenceActivity> each : List.of(c, c2)) {
            // The back intents are started in order, c's first and then c2's, matching the list
            // order.
            Intent back = shadowOf(app).getNextStartedActivity();
            assertEquals(StreamingModeActivity.class.getName(), back.getComponent().getClassName());
            assertTrue(each.get().isFinishing());
            each.userLeaving().pause().stop().destroy(); // as starting the streaming screen does
        }
        // Tearing down screens that are already finishing sends neither stop nor resume.
        assertEquals(List.of(), sent());
    }
}
