/*
 * Turns input and UI messages posted to this Handler into native gamepad calls or screen changes
 * on StreamingModeActivity. Each message carries its values in a "sendValue" int array, or a
 * "sendStatus" string for status text, and msg.what picks the branch that reads them. Branches
 * that end in break leave a code in target and a value in method for the single GCGamePad.m call
 * at the end, while branches that return do their own work. The DELAY_SEND messages are posted by
 * DelayedEventThread once their delay has passed, and DPAD messages go the other way, into
 * mGCMosueDelay's queue.
 */
package jp.co.ralretro.base.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.co.tb.kan4.itm.R;

import static jp.co.ralretro.base.activity.StreamingModeActivity.*;

class ActivityMessageHandler extends Handler {
    /**
     * Messages are handled on the thread of the Looper passed in, so the touch branches' retry
     * sleeps stall that thread.
     */
    ActivityMessageHandler(Looper loop) {
        super(loop);
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        // Native code and value for the shared GCGamePad.m call; every branch that leaves the
        // switch by break assigns both, which is what lets the final call compile.
        int target;
        int method;
        super.handleMessage(msg);
        switch (msg.what) {
            case MESSAGE_TYPE_DPAD:
                int[] sendValue = msg.getData().getIntArray("sendValue");
                // A second slot of 0 replaces the first with -1, so {5, 0} is queued with state -1
                // and {5, 1} with state 5.
                if (sendValue[1] == 0) {
                    sendValue[0] = -1;
                }
                // Queued rather than sent, with the fixed key 10000 and the adjusted first slot as
                // the state.
                StreamingModeActivity.mGCMosueDelay.enqueueButtonPress(10000, sendValue[0]);
                return;
            case MESSAGE_TYPE_KEY:
                int[] sendValue2 = msg.getData().getIntArray("sendValue");
                target = sendValue2[0];
                method = sendValue2[1];
                break;
            case MESSAGE_TYPE_MOUSE_BUTTONL:
                int[] sendValue3 = msg.getData().getIntArray("sendValue");
                // The left button takes slot 0 as its value; unlike the middle button, no
                // coordinates are sent with it.
                target = GC_AXIS_MOUSE_BUTTON_LEFT;
                method = sendValue3[0];
                break;
            case MESSAGE_TYPE_MOUSE_POS:
                int[] sendValue4 = msg.getData().getIntArray("sendValue");
                // If either coordinate is negative, the move is dropped and nothing is sent.
                if (sendValue4[0] >= 0 && sendValue4[1] >= 0) {
                    GCGamePad.n(GC_AXIS_MOUSE_X, sendValue4[0], GC_AXIS_MOUSE_Y, sendValue4[1]);
                    return;
                }
                return;
            case MESSAGE_TYPE_ANALOGL:
                int[] sendValue5 = msg.getData().getIntArray("sendValue");
                // Both axes are clamped in place into [ANALOG_MIN_DATA, ANALOG_MAX_DATA]; X is
                // sent at once and Y through the final call, so X always reaches native code
                // first.
                if (sendValue5[0] > ANALOG_MAX_DATA) {
                    sendValue5[0] = ANALOG_MAX_DATA;
                }
                if (sendValue5[0] < ANALOG_MIN_DATA) {
                    sendValue5[0] = ANALOG_MIN_DATA;
                }
                if (sendValue5[1] > ANALOG_MAX_DATA) {
                    sendValue5[1] = ANALOG_MAX_DATA;
                }
                if (sendValue5[1] < ANALOG_MIN_DATA) {
                    sendValue5[1] = ANALOG_MIN_DATA;
                }
                GCGamePad.m(GC_AXIS_ANALOGL_X, sendValue5[0]);
                target = GC_AXIS_ANALOGL_Y;
                method = sendValue5[1];
                break;
            case MESSAGE_TYPE_ANALOGR:
                int[] sendValue6 = msg.getData().getIntArray("sendValue");
                // Same clamp-then-send order as the left stick, on the right stick axes.
                if (sendValue6[0] > ANALOG_MAX_DATA) {
                    sendValue6[0] = ANALOG_MAX_DATA;
                }
                if (sendValue6[0] < ANALOG_MIN_DATA) {
                    sendValue6[0] = ANALOG_MIN_DATA;
                }
                if (sendValue6[1] > ANALOG_MAX_DATA) {
                    sendValue6[1] = ANALOG_MAX_DATA;
                }
                if (sendValue6[1] < ANALOG_MIN_DATA) {
                    sendValue6[1] = ANALOG_MIN_DATA;
                }
                GCGamePad.m(GC_AXIS_ANALOGR_X, sendValue6[0]);
                target = GC_AXIS_ANALOGR_Y;
                method = sendValue6[1];
                break;
            case MESSAGE_TYPE_MODECHG:
                // Room for 50 name/type pairs; the count returned by the GamepadOverlay fill
                // method says how many rows are valid.
                String[][] mapping = new String[50][2];
                StreamingModeActivity.instance.needsRefresh = true;
                // pendingValue works as a toggle: at 0 the D-pad layout is set up and
                // gamepad_layout hidden, otherwise the stick layout is set up and gamepad_layout
                // shown, and each branch flips the value so consecutive MODECHG messages
                // alternate; needsRefresh is set in both cases.
                if (StreamingModeActivity.instance.pendingValue == 0) {
                    int count = GamepadOverlay.fillDpadLayoutIds(StreamingModeActivity.instance, StreamingModeActivity.instance, StreamingModeActivity.instance.rootView, null, mapping);
                    int[] ret = new int[count];
                    for (int i = 0; i < count; i++) {
                        // Each name/type pair is resolved to a resource id in this app's package,
                        // and a pair with no matching resource gives 0 in that slot.
                        ret[i] = StreamingModeActivity.instance.getResources().getIdentifier(mapping[i][0], mapping[i][1], StreamingModeActivity.instance.getPackageName());
                    }
                    GamepadOverlay.setupDpadLayout(ret);
                    StreamingModeActivity.instance.findViewById(R.id.gamepad_layout).setVisibility(View.INVISIBLE);
                    StreamingModeActivity.instance.pendingValue = 1;
                    return;
                }
                int count2 = GamepadOverlay.fillStickLayoutIds(StreamingModeActivity.instance, StreamingModeActivity.instance, StreamingModeActivity.instance.rootView, null, mapping);
                int[] ret2 = new int[count2];
                for (int i2 = 0; i2 < count2; i2++) {
                    ret2[i2] = StreamingModeActivity.instance.getResources().getIdentifier(mapping[i2][0], mapping[i2][1], StreamingModeActivity.instance.getPackageName());
                }
                GamepadOverlay.setupStickLayout(ret2);
                StreamingModeActivity.instance.findViewById(R.id.gamepad_layout).setVisibility(View.VISIBLE);
                StreamingModeActivity.instance.pendingValue = 0;
                return;
            // These types, like any code not listed, return without calling native code.
            case MESSAGE_TYPE_MOUSE_BUTTONR:
            case MESSAGE_TYPE_GAME_CONFIG:
            case MESSAGE_TYPE_MOUSE_BUTTONL_CANCEL:
            case MESSAGE_TYPE_FAIL_START:
            case MESSAGE_TYPE_FAIL_START_OTHER:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            default:
                return;
            case MESSAGE_TYPE_MOUSE_WHEEL:
                int[] sendValue7 = msg.getData().getIntArray("sendValue");
                target = GC_AXIS_MOUSE_WHEEL;
                method = sendValue7[0];
                break;
            case MESSAGE_TYPE_MOUSE_BUTTONMID:
                int[] sendValue8 = msg.getData().getIntArray("sendValue");
                // Coordinates are sent only when slot 2 is 1 and both are non-negative, but the
                // middle button value is sent in every case.
                if (sendValue8[0] >= 0 && sendValue8[1] >= 0 && sendValue8[2] == 1) {
                    GCGamePad.n(GC_AXIS_MOUSE_X, sendValue8[0], GC_AXIS_MOUSE_Y, sendValue8[1]);
                }
                target = GC_AXIS_MOUSE_BUTTON_MIDDLE;
                method = sendValue8[2];
                break;
            case MESSAGE_TYPE_MOUSE_STATUS:
                // Status text travels as a string under "sendStatus", not in the int array.
                String statused = msg.getData().getString("sendStatus");
                GamepadOverlay.setScalingText(statused);
                return;
            case MESSAGE_TYPE_MOUSE_STATUS_CLEAN:
                GamepadOverlay.clearScaleText();
                return;
            // Posted by DelayedEventThread for a queued button event: slot 0 is its key and slot 1
            // its state, sent through the final m call.
            case MESSAGE_TYPE_DELAY_SEND_INPUT:
                int[] sendValue9 = msg.getData().getIntArray("sendValue");
                target = sendValue9[0];
                method = sendValue9[1];
                break;
            // Posted by DelayedEventThread for a queued axis event; the four slots go to
            // GCGamePad.n in the order they were queued.
            case MESSAGE_TYPE_DELAY_SEND_POS:
                int[] sendValue10 = msg.getData().getIntArray("sendValue");
                GCGamePad.n(sendValue10[0], sendValue10[1], sendValue10[2], sendValue10[3]);
                return;
            case MESSAGE_TYPE_CLOSEMENU:
                GamepadOverlay.animateButtonsOut();
                return;
            case MESSAGE_TYPE_TOUCH0_SEND:
                int[] sendValue11 = msg.getData().getIntArray("sendValue");
                if (sendValue11[0] >= 0 && sendValue11[1] >= 0) {
                    // GCGamePad.o is tried at most twice, with a 100 ms sleep after each false
                    // result, so two failures cost 200 ms and the touch is then dropped.
                    int pushCount = 0;
                    while (pushCount < 2 && !GCGamePad.o(GC_AXIS_TOUCH_0, sendValue11[0], sendValue11[1], sendValue11[2])) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        pushCount++;
                    }
                    return;
                }
                return;
            case MESSAGE_TYPE_TOUCH1_SEND:
                int[] sendValue12 = msg.getData().getIntArray("sendValue");
                // Same two-attempt retry as touch 0, on GC_AXIS_TOUCH_1.
                if (sendValue12[0] >= 0 && sendValue12[1] >= 0) {
                    int pushCount2 = 0;
                    while (pushCount2 < 2 && !GCGamePad.o(GC_AXIS_TOUCH_1, sendValue12[0], sendValue12[1], sendValue12[2])) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        pushCount2++;
                    }
                    return;
                }
                return;
            case MESSAGE_TYPE_STOPSCALING:
                StreamingModeActivity.stopScaling();
                return;
            case MESSAGE_TYPE_CONNECT_SERVER:
                StreamingModeActivity.instance.onGameConnected();
                return;
            case MESSAGE_TYPE_START_RENDER:
                StreamingModeActivity.instance.openWaitScreen();
                return;
        }
        // Reached only through break; branches that return never get here.
        GCGamePad.m(target, method);
    }
}
