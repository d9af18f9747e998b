/*
 * Runs StreamingModeActivity under Robolectric with the extras GCBrowserActivity.startStreaming
 * puts. GCGamePad.inputs, read through got(), is a static list of strings that the tests compare
 * as the engine calls made. go() resets the static views and that list, launches, waits for
 * inputBlocked to clear, and keeps the calls made at start in started. Touches, joystick motion
 * and handler messages are then checked by the strings they add. end() runs after every test to
 * restore GamepadOverlay's timing statics and release and destroy the activity, so statics do not
 * carry into the next test.
 */
package jp.co.ralretro.base.activity;

import static android.view.InputDevice.SOURCE_JOYSTICK;
import static android.view.MotionEvent.AXIS_X;
import static android.view.MotionEvent.AXIS_Y;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.TextView;

import androidx.preference.W;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gcclient.base.app.ui.view.GC_GLSurfaceView;
import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.co.tb.kan4.itm.R;

/** The streaming screen as GCBrowserActivity.startStreaming starts it (jobs 11 to 19). */
@RunWith(RobolectricTestRunner.class)
public class StreamingModeTest {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<StreamingModeActivity> c;
    StreamingModeActivity a;
    List<String> started;

    /**
     * Runs the tasks posted to the main looper, so handler work and dialog actions finish before
     * an assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> got() {
        // A static list shared across tests, so go() and several tests clear it before the part
        // they check.
        return GCGamePad.inputs;
    }

    /**
     * Only the system type varies by caller; error cases change or remove extras on the returned
     * intent.
     */
    Intent in(String type) {
        // starttime is "now"; the slack keeps a slow first launch on a busy host from going stale
        return new Intent(app, StreamingModeActivity.class).putExtra("hostname", "10.0.0.9")
                .putExtra("port", 27015).putExtra("securitytoken", "tok")
                .putExtra("starttime", System.currentTimeMillis() + 9000).putExtra("userinfo", "123456789012")
                .putExtra("systemtype", type).putExtra("purchase", false).putExtra("playtime", 30);
    }

    /** Launches in a fresh process (no video view left over) and waits for messages 40 and 41. */
    void go(Intent i) throws Exception {
        // Both static video views survive between tests in one JVM. The first field is private,
        // hence the reflection.
        ReflectionHelpers.setStaticField(StreamingModeActivity.class, "gcclientBuffuerView", null);
        StreamingModeActivity.gcclientNativeBuffuerView = null;
        got().clear();
        c = Robolectric.buildActivity(StreamingModeActivity.class, i).setup();
        a = c.get();
        // Polls for up to 150 × 20 ms = 3 s. If input is still blocked after that, it goes on and
        // the later assertions fail instead.
        for (int n = 0; a.inputBlocked && n < 150; n++) {
            Thread.sleep(20);
        }
        // A further 200 ms and an idle let work posted around the unblocking finish before the
        // start calls are copied.
        Thread.sleep(200);
        idle();
        // Called before the snapshot, so whatever it adds counts as start calls, not as test
        // input.
        GamepadOverlay.updateLayout(null);
        started = new ArrayList<>(got());
        got().clear();
    }

    @After
    public void end() {
        // Restores the defaults, 5000 and 3000 ms, that the overlay test lowers.
        GamepadOverlay.timeoutMs = 5000;
        GamepadOverlay.hideDelay = 3000;
        if (c != null) {
            // The session is released before destroy(); the field is then cleared, so a second
            // end() in one test does nothing.
            c.get().releaseSession();
            c.destroy();
            c = null;
        }
    }

    /** A touch with pointers (x, y, x, y ...) after the 30 ms that moves need. */
    void t(int action, int... xy) throws Exception {
        // 35 ms leaves a 5 ms margin over the 30 ms gap.
        Thread.sleep(35);
        // Pairs values as x, y; an odd last value would be ignored.
        int n = xy.length / 2;
        PointerProperties[] p = new PointerProperties[n];
        PointerCoords[] k = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new PointerProperties();
            p[i].id = i;
            k[i] = new PointerCoords();
            k[i].x = xy[2 * i];
            k[i].y = xy[2 * i + 1];
        }
        // Built with device id 0 and source 0; the action carries the pointer index for the 261
        // and 262 cases used below.
        a.onTouchEvent(MotionEvent.obtain(0, 0, action, n, p, k, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void tap(int... xy) throws Exception {
        // Action 0 is down and 1 is up, at the same points.
        t(0, xy);
        t(1, xy);
    }

    int[] at(int id) {
        View v = a.findViewById(id);
        int[] l = new int[2];
        v.getLocationInWindow(l);
        // The centre in window coordinates; for example, a view at 40, 60 that is 100 by 50 gives
        // 90, 85.
        return new int[] {l[0] + v.getWidth() / 2, l[1] + v.getHeight() / 2};
    }

    AlertDialog dialog() {
        // The most recent AlertDialog shown anywhere in the test, not just by this activity.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void sessionConnectsOpensTheWaitScreenAndReturns() throws Exception {
        go(in("0x200"));
        // The host and port extras reach the engine as one setServer call, and the token as
        // setSecurityToken.
        assertTrue(started.containsAll(asList("setServer 10.0.0.9 27015", "setSecurityToken tok")));
        // A progress dialog was shown during connection and is no longer showing once it is
        // connected.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(StreamingModeActivity.gameServerConnected);
        Intent w = shadowOf(app).getNextStartedActivity();
        assertEquals(StreamingWaitActivity.class.getName(), w.getComponent().getClassName());
        // StreamingWaitActivity schedules its task 1000 ms after onCreate. The loop below waits up
        // to 100 × 20 ms = 2 s for the intent that task starts.
        Activity wait = Robolectric.buildActivity(StreamingWaitActivity.class, w).setup().get();
        Intent back = null;
        for (int n = 0; back == null && n < 100; n++) {
            Thread.sleep(20);
            back = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(StreamingModeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(wait.isFinishing());

        // Releases the first session by hand; the @After call then finds c null.
        end();
        // a stale start, then a missing host: the error dialog, and nothing for the engine
        Intent[] bad = {in("0x200").putExtra("starttime", System.currentTimeMillis() - 6000), in("0x200")};
        // The second bad intent keeps a fresh start time, so only the missing host fails it.
        bad[1].removeExtra("hostname");
        for (Intent i : bad) {
            got().clear();
            ActivityController<StreamingModeActivity> e = Robolectric.buildActivity(StreamingModeActivity.class, i).setup();
            // The same title and message RenderTimeoutTask queues, from W.o() and W.n().
            assertEquals(W.o(), shadowOf(dialog()).getTitle().toString());
            assertEquals(W.n(), shadowOf(dialog()).getMessage().toString());
            assertFalse(got().toString().contains("setServer"));
            // Pressing OK finishes the activity after the looper runs.
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(e.get().isFinishing());
            // Destroyed here, because end() tears down only c.
            e.destroy();
        }
    }

    @Test
    public void systemTypeChoosesSampleRateRenderModeAndView() throws Exception {
        String[] types = {"0x100", "0x101", "0x200", "0x300"};
        for (int i = 0; i < 4; i++) {
            go(in(types[i]));
            // i % 2 picks the rate: 0x100 and 0x200 give 44100, and 0x101 and 0x300 give 48000,
            // each with 1024.
            assertTrue(started.contains("setAudioConfig " + (i % 2 == 0 ? 44100 : 48000) + " 1024"));
            // i / 2 gives render mode 0 for 0x100 and 0x101, and 1 for 0x200 and 0x300.
            assertTrue(started.contains("setRenderMode " + i / 2 + " 2"));
            // Only the first two types put a GC_GLSurfaceView first in rootView.
            assertEquals(i < 2, a.rootView.getChildAt(0) instanceof GC_GLSurfaceView);
            end();
        }
    }

    @Test
    public void touchesBecomeAxesTriggerAndWheel() throws Exception {
        go(in("0x200"));
        tap(100, 100);
        // 400 ms passes the 300 ms hold, so both press and release have been sent when the list is
        // checked.
        Thread.sleep(400);
        idle();
        // the quick release is held back (300 ms) with its press, so it follows it
        assertEquals(asList("n 256 100 257 100", "m 258 1", "m 258 0"), got());
        got().clear();
        t(0, 100, 100);
        // The finger is held 100 ms before it moves.
        Thread.sleep(100);
        // Expected as "n 256 160 257 130", the new x and y.
        t(2, 160, 130); // drag
        // 261 is ACTION_POINTER_DOWN (5) plus pointer index 1 shifted left 8 bits (256). The
        // midpoint of x 160 and 260 is 210, hence "n 256 210 257 130".
        t(261, 160, 130, 260, 130); // second finger: the midpoint
        // The fingers go from 100 apart to 200 apart; the test expects "m 262 240".
        t(2, 160, 130, 360, 130); // spread: wheel up
        Thread.sleep(40);
        // From 200 apart to 110 apart; the test expects "m 262 -280".
        t(2, 160, 130, 270, 130); // pinch: wheel down
        // Both fingers move with the gap near the last one, giving the midpoint (200 + 310) / 2 =
        // 255 as "n 256 255 257 130".
        t(2, 200, 130, 310, 130); // both move: pan
        // 262 is ACTION_POINTER_UP for pointer index 1.
        t(262, 200, 130, 310, 130);
        t(1, 200, 130);
        Thread.sleep(400);
        idle();
        // containsAll checks only that these calls are present, not their order or that nothing
        // else was sent.
        assertTrue(got().containsAll(asList("n 256 160 257 130", "n 256 210 257 130", "m 262 240",
                "m 262 -280", "n 256 255 257 130")));
    }

    static void send(int what, int... v) {
        Message m = StreamingModeActivity.mHandler.obtainMessage(what);
        // The handler reads its values as an int array under the key "sendValue".
        m.getData().putIntArray("sendValue", v);
        m.sendToTarget();
    }

    @Test
    public void handlerClampsAndDropsAndQueueHoldsReleases() throws Exception {
        got().clear();
        DelayedEventThread d = new DelayedEventThread(StreamingModeActivity.mHandler);
        Thread.sleep(20); // a dispatcher still running sees the reset
        d.start();
        DelayedEventThread.enqueueButtonPress(5, 1);
        // The test expects true when a press is cancelled with the same key and state it was
        // queued with.
        assertTrue(d.cancelButtonPress(5, 1)); // dropped
        DelayedEventThread.enqueueButtonPress(6, 1);
        // False for key 6 with state 0 while only its press is queued; the release is enqueued
        // next.
        assertFalse(d.cancelButtonPress(6, 0)); // kept, held back
        DelayedEventThread.enqueueButtonPress(6, 0);
        // Out-of-range values come out clamped: 65536 and -65536 become 65535 and -65535 on axes
        // 128 and 129.
        send(5, 65536, -65536);
        send(6, -65536, 65535);
        // The negative x makes this message add nothing. The next message, with 3 and 4, gives "n
        // 256 3 257 4".
        send(4, -1, 5);
        send(4, 3, 4);
        // Message 10 with 6, -2, 1 gives "m 261 1".
        send(10, 6, -2, 1);
        idle();
        // 400 ms passes the 300 ms hold, so the queued key 6 press and release arrive last.
        Thread.sleep(400);
        idle();
        // Stops the dispatcher, so it cannot add calls to later tests' lists.
        d.stopLoop();
        assertEquals(asList("m 128 65535", "m 129 -65535", "m 130 -65535", "m 131 65535", "n 256 3 257 4",
                "m 261 1", "m 6 1", "m 6 0"), got());
    }

    @Test
    public void scalingButtonPinchDoubleTapAndTimeout() throws Exception {
        go(in("0x200"));
        int[] s = at(R.id.gamepad_display_scaling);
        TextView text = a.findViewById(R.id.gamepad_text_scaling);
        View video = a.rootView.getChildAt(0);
        tap(s);
        idle();
        // One tap on the scaling button shows the current scale, 100%.
        assertTrue(text.getText().toString().contains("100%"));
        t(0, 100, 100);
        t(261, 100, 100, 200, 100);
        // The finger gap grows from 100 to 300, so the scale is 300 / 100 = 3, shown as 300%.
        t(2, 100, 100, 400, 100);
        idle();
        assertEquals(3, video.getScaleX(), 0.01);
        assertTrue(text.getText().toString().contains("300%"));
        t(2, 100, 100, 900, 100);
        // A gap of 800 gives 6, not 8, so the scale stops at 6.
        assertEquals(6, video.getScaleX(), 0.01);
        t(262, 100, 100, 900, 100);
        t(1, 100, 100);
        tap(100, 300);
        // Two taps in a row at one point reset the scale to 1.
        tap(100, 300);
        assertEquals(1, video.getScaleX(), 0.01);
        tap(s);
        idle();
        // A second tap on the button clears the text and returns streamMode to 0.
        assertEquals("", text.getText().toString());
        assertEquals(0, GamepadOverlay.streamMode);
        tap(s);
        // With lastUserTime 0, the timeout task acts as if the user had been idle long enough, and
        // ends scaling the same way.
        GamepadOverlay.lastUserTime = 0;
        new ScalingTimeoutTask().run();
        idle();
        assertEquals("", text.getText().toString());
        assertEquals(0, GamepadOverlay.streamMode);
    }

    @Test
    public void joystickRegistersForwardsChangedAxesAndIsReportedRemoved() throws Exception {
        go(in("0x200"));
        InputManager im = app.getSystemService(InputManager.class);
        for (int id = 7; id <= 9; id++) {
            // addMotionRange takes min -1, max 1 and flat .1 for X and Y, so values within 0.1 of
            // centre count as 0.
            shadowOf(im).addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setName(" Wireless Controller ")
                    .setSources(SOURCE_JOYSTICK).addMotionRange(AXIS_X, SOURCE_JOYSTICK, -1, 1, .1f, 0, 0)
                    .addMotionRange(AXIS_Y, SOURCE_JOYSTICK, -1, 1, .1f, 0, 0).build());
        }
        // The first event registers the pad as index 1 ("k 1 ..."). x 0.5 becomes 0.5 × 32768 =
        // 16384, and y 0.05 is inside flat, so 0.
        joy(7, .5f, .05f);
        // x is unchanged and not sent again; y -1 becomes -32768.
        joy(7, .5f, -1);
        assertEquals(asList("k 1 Wireless Controller 2", "j 1 0 16384", "j 1 1 0", "j 1 1 -32768"), got());
        joy(8, 0, 0);
        shadowOf(im).removeInputDevice(7);
        // Waits up to 40 × 50 ms = 2 s for the removal to be reported.
        for (int n = 0; got().size() < 6 && n < 40; n++) {
            Thread.sleep(50);
        }
        // a pad added after the first is unplugged takes its free index, not the second pad's
        joy(9, 0, 0);
        // Entries 4 to 6: pad 8 was registered as index 2, removing pad 7 reports "l 1", and pad 9
        // then takes index 1.
        assertEquals(asList("k 2 Wireless Controller 2", "l 1", "k 1 Wireless Controller 2"), got().subList(4, 7));
        shadowOf(im).removeInputDevice(8);
        shadowOf(im).removeInputDevice(9);
        // Up to 80 × 50 ms = 4 s, since the two removals come one pass apart.
        for (int n = 0; got().size() < 9 && n < 80; n++) {
            Thread.sleep(50); // one removal a pass; then the monitor stops
        }
        // The two removals are reported in the order the pads were removed, index 2 then index 1.
        assertEquals(asList("l 2", "l 1"), got().subList(7, 9));
    }

    void joy(int id, float x, float y) {
        PointerCoords k = new PointerCoords();
        k.setAxisValue(AXIS_X, x);
        k.setAxisValue(AXIS_Y, y);
        // Action 2 is a move, with the device id and joystick source set on the event.
        MotionEvent e = MotionEvent.obtain(0, 0, 2, 1, new PointerProperties[] {new PointerProperties()},
                new PointerCoords[] {k}, 0, 0, 1, 1, id, 0, SOURCE_JOYSTICK, 0);
        shadowOf(e).setDevice(InputDevice.getDevice(id)); // Robolectric's getDevice() reads only this
        // The activity must report the joystick event as handled.
        assertTrue(a.dispatchGenericMotionEvent(e));
    }

    @Test
    public void systemMenuOkSendsResetCancelAndNegativeLeave() throws Exception {
        go(in("0x200"));
        View menu = a.findViewById(R.id.system_menu);
        menu.performClick();
        // The system menu opens the end-game dialog, with that string as its message.
        assertEquals(a.getString(R.string.streaming_preference_end_game_dialog_header), shadowOf(dialog()).getMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK sends key 65535 down and up and keeps the screen open.
        assertEquals(asList("m 65535 1", "m 65535 0"), got());
        assertFalse(a.isFinishing());
        menu.performClick();
        // Cancelling the dialog finishes the activity.
        dialog().cancel();
        idle();
        assertTrue(a.isFinishing());
        menu.performClick();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The test expects two stopWebSession broadcasts in all, after one cancel and one negative
        // press; OK added none.
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(b -> "jp.ralrerio.browser.stopWebSession".equals(b.getAction())).count());
    }

    @Test
    public void settingsButtonOpensSettingsAndItsBackReturns() throws Exception {
        go(in("0x200"));
        // Drains the wait screen's start, so the next started intent is the settings screen's.
        shadowOf(app).getNextStartedActivity();
        a.findViewById(R.id.settings).performClick();
        Intent s = shadowOf(app).getNextStartedActivity();
        assertEquals(StreamingModePreferenceActivity.class.getName(), s.getComponent().getClassName());
        assertEquals("123456789012", s.getStringExtra("userinfo"));
        // The settings are opened with exactly FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, s.getFlags());
        c.pause(); // for the settings: pause without the notification
        // Pausing sends key 116 down and pauses the engine.
        assertTrue(got().containsAll(asList("sendKey 116 1", "setPause 1")));
        // A pause for the settings screen posts no notification.
        assertEquals(0, shadowOf(StreamingModeActivity.notificationManager).size());
        StreamingModePreferenceActivity p = Robolectric.buildActivity(StreamingModePreferenceActivity.class, s).setup().get();
        idle(); // its resume broadcast resumes the game
        assertTrue(got().contains("setPause 0"));
        p.findViewById(R.id.title_image_left_button).performClick();
        // Both the title button and the back key start the streaming screen, hence the two checks
        // below.
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (int n = 0; n < 2; n++) {
            assertEquals(StreamingModeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(p.isFinishing());
    }

    @Test
    public void backgroundPausesNotifiesAndTimesOut() throws Exception {
        go(in("0x200"));
        app.sendBroadcast(new Intent(StreamingModeActivity.STOP_SESSION_BROADCAST_NAME));
        idle();
        // The stop broadcast posts one notification, pauses the engine with key 116 and starts the
        // background timer.
        assertEquals(1, shadowOf(StreamingModeActivity.notificationManager).size());
        assertTrue(got().containsAll(asList("sendKey 116 1", "setPause 1")));
        assertNotNull(ReflectionHelpers.getField(a, "backgroundTimer"));
        // The resume broadcast removes the notification, clears the timer, and sends key 117 and
        // setPause 0.
        app.sendBroadcast(new Intent(StreamingModeActivity.RESUME_SESSION_BROADCAST_NAME));
        idle();
        assertEquals(0, shadowOf(StreamingModeActivity.notificationManager).size());
        assertNull(ReflectionHelpers.getField(a, "backgroundTimer"));
        assertTrue(got().containsAll(asList("sendKey 117 1", "setPause 0")));
        // Deleting first means the file read below can only come from this run.
        a.deleteFile(StreamingModeActivity.LOCAL_FILE);
        new SessionTimeoutTask(a).run();
        new SessionTimeoutTask(a).run(); // no longer connected: nothing more written
        assertTrue(a.isFinishing());
        // The first timeout task wrote "timeout" to the local file and finished the activity.
        assertEquals("timeout", new String(Files.readAllBytes(new File(a.getFilesDir(), StreamingModeActivity.LOCAL_FILE).toPath())));
    }

    @Test
    public void engineCallbacksAppMessagesRenderAndSessionEnd() throws Exception {
        go(in("0x200"));
        Handler h = StreamingModeActivity.mHandler;
        StreamingModeActivity.recvAppMsgCallbackForNative("INPUTCONFIG:ribbon:");
        // An INPUTCONFIG message naming ribbon sets inputConfigName to the app key that
        // ItemCatalogTest also uses.
        assertEquals("TechnoBrainATC4Itm", StreamingModeActivity.inputConfigName);
        StreamingModeActivity.recvAppMsgCallbackForNative("INPUTCONFIG:other:");
        // Any other config name posts message 18.
        assertTrue(h.hasMessages(18));
        StreamingModeActivity.recvAppMsgCallbackForNative("GAMESTART:1;");
        // GAMESTART:1 posts no message 17; -4 does.
        assertFalse(h.hasMessages(17));
        StreamingModeActivity.recvAppMsgCallbackForNative("GAMESTART:-4;");
        assertTrue(h.hasMessages(17));
        idle();
        a.startConnection();
        // startConnection arms the render timer, and the first render callback clears it.
        assertNotNull(StreamingModeActivity.mRenderTimer);
        StreamingModeActivity.renderCallbackForNative();
        assertNull(StreamingModeActivity.mRenderTimer);
        idle();
        // Exit status 13 shows the stuck-connection text under W.o()'s title. Statuses 1, 3 and 2
        // show the idle and paid-time texts under the notice title.
        int[] status = {13, 1, 3, 2};
        int[] text = {R.string.streaming_stuck_connection, R.string.streaming_idle_timeout,
                R.string.streaming_paid_time_exceed, R.string.streaming_paid_time_exceed};
        for (int i = 0; i < 4; i++) {
            GCGamePad.exitStatus = status[i];
            StreamingModeActivity.stopCallbackForNative();
            assertEquals(a.getString(text[i]), shadowOf(dialog()).getMessage());
            assertEquals(i == 0 ? W.o() : a.getString(R.string.streaming_notice), shadowOf(dialog()).getTitle().toString());
        }
        // None of these four statuses finishes the activity.
        assertFalse(a.isFinishing());
        // portal: the first marks the game as starting, the second stops the engine
        StreamingModeActivity.recvAppMsgCallbackForNative("INPUTCONFIG:portal");
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(GCGamePad.class, "stopped"));
        StreamingModeActivity.recvAppMsgCallbackForNative("INPUTCONFIG:portal");
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(GCGamePad.class, "stopped"));
        AlertDialog last = dialog();
        // Status 7 finishes the activity without a new dialog, since the latest one is still last.
        GCGamePad.exitStatus = 7;
        StreamingModeActivity.stopCallbackForNative();
        assertTrue(a.isFinishing());
        assertSame(last, dialog());
    }

    @Test
    public void overlayFadesOutAndInAndMenuButtonsHide() throws Exception {
        go(in("0x200"));
        View menu = a.findViewById(R.id.system_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // One second of looper time hides the system menu button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, menu.getVisibility());
        GamepadOverlay.hideDelay = 100;
        // The tap uses the hideDelay of 100 ms set just before.
        tap(at(R.id.gamepad_menu_button)); // the hold monitor shows them, then hides them
        assertEquals(View.VISIBLE, menu.getVisibility());
        // With a 100 ms timeout, the 400 ms wait after a tap lets the overlay fade, and the fade
        // lasts 1000 ms.
        GamepadOverlay.timeoutMs = 100;
        tap(100, 100);
        Thread.sleep(400);
        idle();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(1000, GamepadOverlay.anchorView.getAnimation().getDuration());
        // Back at 5000 ms, a tap brings the overlay back with a 0 ms animation.
        GamepadOverlay.timeoutMs = 5000;
        tap(100, 100);
        Thread.sleep(300);
        idle();
        assertEquals(0, GamepadOverlay.anchorView.getAnimation().getDuration());
    }
}
