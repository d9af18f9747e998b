/*
 * Turns raw multi-touch events into gamepad key messages, mouse axis and button events, and zoom
 * updates for a streaming view. onTouchEvent sorts each MotionEvent by action. Presses and
 * releases go through handleTouchDown and handlePointerUp, which hit-test the touch against the
 * ViewBounds list. They then either post Bundle messages carrying a "sendValue" int array to the
 * stored Handler or queue mouse input on DelayedEventThread. All state is static and shared: a
 * fill*LayoutIds call stores the host and root views, the matching setup*Layout installs the
 * buttons, and updateLayout then measures them. The streamMode and inputState bit flags decide
 * whether a touch zooms, drags, scrolls or presses.
 */
package jp.co.ralretro.base.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.tb.kan4.itm.R;

import static jp.co.ralretro.base.activity.StreamingModeActivity.*;

/**
 * Although it extends Fragment, every member here is static, so touch state outlives any one
 * instance and must be reset through the fill and setup methods.
 */
public class GamepadOverlay extends androidx.fragment.app.Fragment {

    /**
     * Upper bound on tracked pointer ids and on button count; the touch down and up handlers drop
     * any pointer id of 12 or more.
     */
    private static final int maxPointers = 12;
    static Handler handler;
    static InactivityTimerThread fadeOutThread;
    static long lastTouchTime;
    private static long lastEventTime;
    static ViewGroup rootView;
    static View anchorView;
    static FragmentActivity host;
    private static DelayedEventThread inputSender;
    private static long lastActivityTime;
    private static IdleMonitorThread holdThread;
    static long lastDownTime;
    private static int[] pointerSlots = new int[maxPointers];
    /**
     * Indexed by pointer id: holds the index into buttons of the button that pointer pressed, or
     * -1 when it holds none; every setup method resets all entries to -1.
     */
    private static int[] slotPointerIds = new int[maxPointers];
    private static int[][] slotBoundsA = new int[maxPointers][2];
    private static int[][] slotBoundsB = new int[maxPointers][2];
    private static int[][] slotBoundsC = new int[maxPointers][2];
    /**
     * For the first two entries, a value other than -1 makes sendPendingUpdates post a touch
     * message for that slot and then clear it.
     */
    private static int[] pendingSlots = new int[maxPointers];
    private static int mode = 0;
    private static int cursorIndex = 0;
    private static int centerXB = 0;
    private static int stateB = 0;
    private static int originXB = 0;
    private static int originYB = 0;
    private static int radiusSqB = 0;
    private static int centerXA = 0;
    private static int stateA = 0;
    private static int originXA = 0;
    private static int originYA = 0;
    private static int radiusSqA = 0;
    private static int centerXC = 0;
    private static int stateC = 0;
    private static int originXC = 0;
    private static int originYC = 0;
    private static int radiusSqC = 0;
    private static boolean leftHeld = false;
    public static String[][] buttonIdsStreaming;
    public static String[][] stickLayoutButtonIds;
    public static String[][] dpadLayoutButtonIds;
    public static String[][] displayIds;
    public static String[][] dpadIds;
    public static String[][] leftAreaIds;
    public static String[][] areaIds;
    public static String[][] leftAreaDirIds;
    public static String[][] rightAreaDirIds;

    static {
        // Each row pairs a view id name with the resource type string "id"; the fill methods copy
        // these rows into the caller's mapping in a fixed order.
        buttonIdsStreaming = new String[][]{{"gamepad_1_button", "id"}, {"gamepad_2_button", "id"},
                {"gamepad_3_button", "id"}, {"gamepad_4_button", "id"}, {"gamepad_l_button", "id"},
                {"gamepad_r_button", "id"}, {"gamepad_ll_button", "id"},
                {"gamepad_rr_button", "id"},
                {"gamepad_start", "id"}, {"gamepad_back", "id"}};
        // The order must match stickLayoutKeyCodes, because setupStickLayout pairs the resolved
        // ids with key codes by index.
        stickLayoutButtonIds = new String[][]{{"gamepad_menu_button", "id"},
                {"gamepad_back", "id"}, {"gamepad_start", "id"}, {"gamepad_l_button", "id"},
                {"gamepad_rr_button", "id"}, {"gamepad_r_button", "id"}, {"gamepad_1_button", "id"},
                {"gamepad_2_button", "id"}, {"gamepad_3_button", "id"}, {"gamepad_4_button", "id"},
                {"gamepad_rt_button", "id"}};
        dpadLayoutButtonIds = new String[][]{{"gamepad_menu_button", "id"},
                {"gamepad_sub_back", "id"}, {"gamepad_sub_start", "id"},
                {"gamepad_sub_l_button", "id"}, {"gamepad_sub_r_button", "id"},
                {"gamepad_sub_lt_menu_button", "id"}, {"gamepad_sub_rt_menu_button", "id"},
                {"gamepad_sub_1_button", "id"}, {"gamepad_sub_2_button", "id"},
                {"gamepad_sub_3_button", "id"}, {"gamepad_sub_4_button", "id"}};
        displayIds = new String[][]{{"gamepad_display_scaling", "id"}};
        dpadIds = new String[][]{{"gamepad_dpad_up", "id"}, {"gamepad_dpad_down", "id"},
                {"gamepad_dpad_right", "id"}, {"gamepad_dpad_left", "id"}};
        leftAreaIds = new String[][]{{"gamepad_r_dummy", "id"}, {"gamepad_l_area", "id"}};
        // Positions 0, 1 and 2 end up in viewIds and are measured by updateLayout as areas A, B
        // and C.
        areaIds = new String[][]{{"gamepad_r_area_bg", "id"},
                {"gamepad_l_area", "id"}, {"gamepad_r2_area_bg", "id"}};
        leftAreaDirIds = new String[][]{{"gamepad_l_area_up", "id"},
                {"gamepad_l_area_down", "id"}, {"gamepad_l_area_right", "id"},
                {"gamepad_l_area_left", "id"}, {"gamepad_l_area_right_up", "id"},
                {"gamepad_l_area_right_down", "id"}, {"gamepad_l_area_left_up", "id"},
                {"gamepad_l_area_left_down", "id"}};
        rightAreaDirIds = new String[][]{{"gamepad_r_area_up", "id"},
                {"gamepad_r_area_down", "id"}, {"gamepad_r_area_right", "id"},
                {"gamepad_r_area_left", "id"}, {"gamepad_r_area_right_up", "id"},
                {"gamepad_r_area_right_down", "id"}, {"gamepad_r_area_left_up", "id"},
                {"gamepad_r_area_left_down", "id"}};
    }

    /**
     * View ids of the four dpad directions, filled by setupDpadLayout from the tail of its
     * argument.
     */
    public static int[] dpadSlots = new int[4];
    /**
     * View ids of the three areas, filled by setupStickLayout and measured by updateLayout.
     */
    public static int[] viewIds = new int[3];
    // Integer.MAX_VALUE is the menu button, 536870911 the scaling toggle
    public static int[] stickLayoutKeyCodes = new int[]{
            Integer.MAX_VALUE, 9, 19, 5, 11,
            1879113734, 3, 4, 3, 2, 8
    };
    /**
     * Pairs by position with dpadLayoutButtonIds; index 0 is the menu button, which posts a mode
     * change message instead of a key.
     */
    public static int[] dpadLayoutKeyCodes = new int[]{
            Integer.MAX_VALUE, 9, 19, 5, 6,
            7, 8, 3, 4, 3, 2
    };
    /**
     * Key code of the single scaling-layout button; handleTouchDown and handlePointerUp treat this
     * value as the zoom toggle.
     */
    public static int[] scalingKeyCodes = new int[]{536870911};
    /**
     * Number of live entries in buttons for the current layout; findPointerSlot and updateLayout
     * scan only this many.
     */
    private static int slotCount = maxPointers;
    private static ViewBounds[] buttons = new ViewBounds[maxPointers];
    private static int touchActive = 0;
    static long timeoutMs = 5000L;
    private static long moveThrottleMs = 100L;
    /**
     * Zoom flags set through setMode: 1 means zoom is on, 2 marks the second tap of the toggle, 16
     * is added when a finger lands, 32 while one finger drags; 0 means normal input.
     */
    static int streamMode = 0;
    /**
     * True while two fingers pinch-zoom in streaming mode; set on the second pointer down and
     * cleared when one of exactly two fingers lifts.
     */
    private static boolean twoFingerScale = false;
    private static int lastX = 0;
    private static int lastY = 0;
    /**
     * Gesture state outside streaming mode: 0 means single-finger mouse input, 16 a two-finger
     * drag, 32 a wheel scroll; any nonzero value stops touches from moving or clicking the mouse.
     */
    private static int inputState = 0;
    /**
     * Finger spread at the last wheel step or move; a wheel step fires when the current spread
     * differs from it by more than 10 px.
     */
    private static double pinchDistance = 0.0D;
    private static long lastPinchTime = 0L;
    private static int startX = 0;
    private static int startY = 0;
    private static int lastX2 = 0;
    private static int lastY2 = 0;
    /**
     * Set by reset; only while it is true can setMode(1) start the scaling timer.
     */
    private static boolean fadeEnabled = false;
    static long lastUserTime = 0L;
    private static TimerTask fadeTask = null;
    private static Timer fadeTimer = null;
    /**
     * Set back to 3000 ms by setMode whenever zoom activity happens.
     */
    static long fadeDelay = 3000L;
    /**
     * Current zoom factor, held between 1 and 6 by the pinch code and set back to 1 by a double
     * tap or reset.
     */
    private static double scale = 1.0D;
    /**
     * Finger spread that stands for zoom 1 during the current pinch; 0 means no baseline has been
     * taken yet.
     */
    private static double scaleBase = 0.0D;
    /**
     * Bounds of the menu button with key code -1; a touch inside it is never treated as a key
     * press and only restarts the hold thread.
     */
    private static ViewBounds scaleButton = new ViewBounds(R.id.gamepad_menu_button, -1);
    static long hideDelay = 3000L;
    private static ImageView bottomBar = null;
    static Button systemMenuButton = null;
    static Button settingsButton = null;
    private static AnimatorSet buttonAnimator = null;
    /**
     * Posted by showButtons to run one second after the buttons are made visible.
     */
    private static final Runnable hideButtonsRunnable = new HideControlsRunnable();
    private static boolean fadeOutEnabled = true;
    private static long lastMoveTime = 0L;

    /**
     * A touch on scaleButton only restarts the hold thread. Otherwise, when actions are allowed, a
     * hit button is disabled and its key code is sent with value 1, except for the zoom toggle,
     * which switches streamMode instead. A touch on no button either drives the zoom in streaming
     * mode or presses the left mouse button at the touch point.
     */
    private static void handleTouchDown(int x, int y, int pointerId, boolean allowActions) {
        lastTouchTime = System.currentTimeMillis();
        // lastEventTime is set only here, so the move handler skips axis updates for
        // moveThrottleMs after every down.
        lastEventTime = lastTouchTime;
        // Pointer ids index the 12-entry arrays, so larger ids are dropped before any lookup.
        if (pointerId >= maxPointers) {
            return;
        }

        if (scaleButton.contains(x, y)) {
            // The hold thread is created on first use and then reused; reset restarts its timing
            // for each new touch.
            if (holdThread == null) {
                holdThread = new IdleMonitorThread();
                holdThread.start();
            }
            holdThread.reset();
            return;
        }

        if (allowActions && pointerId < maxPointers) {
            // findPointerSlot returns the first button whose bounds contain the point, or -1.
            int btnIdx = findPointerSlot(x, y);
            if (btnIdx >= 0) {
                setButtonEnabled(btnIdx, false);
                Bundle data = new Bundle();
                // The payload is {key code, 1}; the matching release in handlePointerUp sends {key
                // code, 0}.
                int[] args = {buttons[btnIdx].getKeyCode(), 1};
                data.putIntArray("sendValue", args);

                // Zoom toggle, traced: the first tap moves streamMode from 0 to 1 and applies the
                // current scale, and its release only frees the pointer. The second tap sets bit 2
                // (1 to 3), so its release ends zoom. No key message is sent for this button.
                if (args[0] == 536870911) {
                    if (streamMode == 0) {
                        setMode(1);
                        StreamingModeActivity.setScaleFlag(streamMode);
                        StreamingModeActivity.setScale((float) scale, 0.0F, 0.0F);
                    } else {
                        setMode(2);
                    }

                    slotPointerIds[pointerId] = btnIdx;
                    vibrate();
                    return;
                }

                // While zoom is on, the other buttons send nothing.
                if (streamMode != 0) {
                    return;
                }

                // The menu button posts a mode change message instead of a key, then flushes any
                // pending touch updates.
                if (args[0] == Integer.MAX_VALUE) {
                    Message msg = handler.obtainMessage(MESSAGE_TYPE_MODECHG);
                    msg.setData(data);
                    handler.sendMessage(msg);
                    sendPendingUpdates();
                } else {
                    Message msg = handler.obtainMessage(MESSAGE_TYPE_KEY);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }

                // Recording the button against the pointer id lets the release and move handlers
                // find it later.
                slotPointerIds[pointerId] = btnIdx;
                vibrate();
                return;
            }
        }

        // A touch on no button while zoom is on either ends a drag by clearing bit 32, or stores
        // the tap position and time. Example: taps at t=1000 and t=1250 give elapsed 250, which is
        // under 300, so scale goes back to 1.
        if (streamMode != 0) {
            long elapsed = System.currentTimeMillis() - lastActivityTime;
            if ((streamMode & 32) != 0) {
                setMode(128);
            } else {
                lastActivityTime = System.currentTimeMillis();
                lastX = x;
                lastY = y;
                // a second tap shortly after the first resets the zoom
                if (elapsed < 300L) {
                    scale = 1.0D;
                    StreamingModeActivity.setScale((float) scale, 10.0F, 10.0F);
                }
            }
            return;
        }

        // During a two-finger gesture, a newly landing finger does not click the mouse.
        if (inputState != 0) {
            return;
        }

        // The mouse is moved to the touch point before the left button press is queued, so the
        // press lands there.
        DelayedEventThread.enqueueAxes(GC_AXIS_MOUSE_X, x, GC_AXIS_MOUSE_Y, y);
        DelayedEventThread.enqueueButtonPress(GC_AXIS_MOUSE_BUTTON_LEFT, 1);
    }

    /**
     * Main touch entry point. The handler passed in is stored for all later messages. The action
     * is masked, so the pointer index bits are removed before the switch.
     */
    public static boolean onTouchEvent(Handler h, MotionEvent me, boolean allowActions) {
        // Every call replaces the stored handler, so messages from the other methods go to the
        // most recent one.
        handler = h;
        // A touch while the overlay is faded out asks the idle thread to fade it back in.
        if (fadeOutThread != null && fadeOutThread.isTimedOut()) {
            fadeOutThread.requestFadeIn();
            lastTouchTime = System.currentTimeMillis();
        }

        if (streamMode != 0) {
            lastUserTime = System.currentTimeMillis();
        }
        int action = me.getAction() & MotionEvent.ACTION_MASK;
        int x;
        int y;
        int pointerId;
        int pointerCount;
        int actionIndex;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = me.getPointerCount();
                pointerId = me.getPointerId(0);
                x = (int) me.getX();
                y = (int) me.getY();
                // In streaming mode, a first finger adds bit 16 and moves the zoom focus to that
                // finger, or to (0, 0) when pointer 0 already holds a button.
                if (streamMode != 0 && pointerCount >= 1 && !twoFingerScale) {
                    int pointX;
                    int pointY;
                    if (slotPointerIds[0] == -1) {
                        pointX = (int) me.getX(0);
                        pointY = (int) me.getY(0);
                    } else {
                        pointY = 0;
                        pointX = 0;
                    }
                    setMode(16);
                    StreamingModeActivity.setScalePoint(pointX, pointY);
                }
                handleTouchDown(x, y, pointerId, allowActions);
                // The idle fade is stopped while a finger is down; touchActive records that
                // ACTION_UP owes a restart.
                stopFadeOut();
                touchActive = 1;
                return false;
            case MotionEvent.ACTION_UP:
                pointerId = me.getPointerId(0);
                handlePointerUp(pointerId, allowActions);
                // The fade timer restarts only when actions are allowed and a down set
                // touchActive.
                if (allowActions && touchActive != 0) {
                    touchActive = 0;
                    startFadeOut();
                }

                // Pending touch updates are flushed after the last finger lifts.
                sendPendingUpdates();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive within 30 ms of the last processed move are consumed (returns
                // true) without touching any state.
                if (System.currentTimeMillis() - lastMoveTime <= 30L) {
                    return true;
                }
                pointerCount = me.getPointerCount();
                // two free fingers outside streaming mode: pinch and drag
                if (inputState != 0 && pointerCount >= 2) {
                    // The loop uses the first two pointers only if neither holds a button. found
                    // counts the free pointers seen so far, so the body after it runs once, at the
                    // second one.
                    int found = 0;
                    int firstX = 0;
                    int firstY = 0;
                    for (int index = 0; index < 2; index++) {
                        if (slotPointerIds[index] == -1) {
                            float rawX = me.getX(index);
                            if (found != 0) {
                                int secondX = (int) rawX;
                                int secondY = (int) me.getY(index);
                                int midX = (firstX + secondX) / 2;
                                int midY = (firstY + secondY) / 2;
                                int dx = secondX - firstX;
                                int dy = secondY - firstY;
                                double distance = Math.sqrt(dy * dy + dx * dx);
                                // A spread over 10 px scrolls one way and under -10 px the other,
                                // at most one step per 60 ms. Example: pinchDistance 100 and a new
                                // spread of 115 give distDiff 15 and a wheel value of 240; a
                                // spread of 88 gives -12 and a value of -280.
                                double distDiff = distance - pinchDistance;
                                Bundle args2;
                                if (distDiff > 10.0D) {
                                    if (System.currentTimeMillis() - lastPinchTime <= 60L) {
                                        // This break leaves only the for loop, so the rest of the
                                        // move handling below still runs.
                                        break;
                                    }

                                    lastPinchTime = System.currentTimeMillis();
                                    pinchDistance = distance;
                                    startX = firstX;
                                    startY = firstY;
                                    lastX2 = secondX;
                                    lastY2 = secondY;
                                    // Drops any queued left-button press so a scroll does not also
                                    // click.
                                    inputSender.cancelButtonPress(GC_AXIS_MOUSE_BUTTON_LEFT, 1);
                                    args2 = new Bundle();
                                    args2.putIntArray("sendValue", new int[]{240});
                                } else if (distDiff < -10.0D) {
                                    if (System.currentTimeMillis() - lastPinchTime <= 60L) {
                                        break;
                                    }

                                    lastPinchTime = System.currentTimeMillis();
                                    pinchDistance = distance;
                                    startX = firstX;
                                    startY = firstY;
                                    lastX2 = secondX;
                                    lastY2 = secondY;
                                    inputSender.cancelButtonPress(GC_AXIS_MOUSE_BUTTON_LEFT, 1);
                                    args2 = new Bundle();
                                    args2.putIntArray("sendValue", new int[]{-280});
                                } else {
                                    // With no pinch, the move counts as a two-finger drag once
                                    // both fingers have moved more than 30 px from their reference
                                    // points; a move of (20, 25) gives about 32 px. The mouse then
                                    // goes to the midpoint.
                                    int startDx = firstX - startX;
                                    int startDy = firstY - startY;
                                    double startMove = Math.sqrt(startDy * startDy + startDx * startDx);
                                    int lastDx = secondX - lastX2;
                                    int lastDy = secondY - lastY2;
                                    double lastMove = Math.sqrt(lastDy * lastDy + lastDx * lastDx);
                                    pinchDistance = distance;
                                    if (startMove > 30.0D && lastMove > 30.0D) {
                                        startX = firstX;
                                        startY = firstY;
                                        lastX2 = secondX;
                                        lastY2 = secondY;
                                        DelayedEventThread.enqueueAxes(GC_AXIS_MOUSE_X, midX, GC_AXIS_MOUSE_Y, midY);
                                        setInputState(16);
                                    }
                                    break;
                                }
                                // The wheel message carries only the step value in sendValue.
                                Message msg = handler.obtainMessage(MESSAGE_TYPE_MOUSE_WHEEL);
                                msg.setData(args2);
                                handler.sendMessage(msg);
                                setInputState(32);
                                break;
                            }

                            firstX = (int) rawX;
                            firstY = (int) me.getY(index);
                            found++;
                        }
                    }
                }

                // On the first pinch move without a baseline, the spread and focus are measured
                // here. Dividing by the current scale continues the existing zoom: at scale 2 with
                // fingers 400 px apart, scaleBase becomes 200, so that same spread gives ratio 2.
                if (twoFingerScale && pointerCount >= 2 && scaleBase == 0.0D) {
                    int found = 0;
                    int firstX = 0;
                    int firstY = 0;
                    for (int index = 0; index < 2; index++) {
                        if (slotPointerIds[index] == -1) {
                            int pointX = (int) me.getX(index);
                            if (found != 0) {
                                int pointY = (int) me.getY(index);
                                int dx = pointX - firstX;
                                int dy = pointY - firstY;
                                scaleBase = Math.sqrt(dy * dy + dx * dx);
                                float midX = (pointX + firstX) / 2.0F;
                                float midY = (pointY + firstY) / 2.0F;
                                StreamingModeActivity.setScalePoint(midX, midY);
                                StreamingModeActivity.setScale((float) scale, midX, midY);
                                if (scale != 1.0D) {
                                    scaleBase /= scale;
                                }
                                break;
                            }

                            firstY = (int) me.getY(index);
                            found++;
                            firstX = pointX;
                        }
                    }
                }

                // Because scaleBase may have been set just above, this block can also run in the
                // same event. Example: scaleBase 200 and fingers 500 px apart give scale 2.5; 1400
                // px gives 7, clamped to 6; 150 px gives 0.75, clamped to 1.
                if (twoFingerScale && pointerCount >= 2 && scaleBase != 0.0D) {
                    int found = 0;
                    int firstX = 0;
                    int firstY = 0;
                    for (int index = 0; index < 2; index++) {
                        if (slotPointerIds[index] == -1) {
                            if (found != 0) {
                                int pointX = (int) me.getX(index);
                                int pointY = (int) me.getY(index);
                                int dx = pointX - firstX;
                                int dy = pointY - firstY;
                                double ratio = Math.sqrt(dy * dy + dx * dx) / scaleBase;
                                // zoom is kept between 1x and 6x
                                if (ratio < 1.0D) {
                                    scale = 1.0D;
                                } else if (ratio > 6.0D) {
                                    scale = 6.0D;
                                } else {
                                    scale = ratio;
                                }

                                StreamingModeActivity.setScale((float) scale, (pointX + firstX) / 2.0F, (pointY + firstY) / 2.0F);
                                break;
                            }

                            firstX = (int) me.getX(index);
                            firstY = (int) me.getY(index);
                            found++;
                        }
                    }
                }

                // One free finger in streaming mode counts as a drag once it moves more than 14 px
                // along either axis from the last tap (a squared offset over 200, since 15 squared
                // is 225). Clearing lastActivityTime stops the next tap from being read as a
                // double tap.
                if (streamMode != 0 && pointerCount >= 1 && !twoFingerScale && slotPointerIds[0] == -1) {
                    int pointX = (int) me.getX(0);
                    int pointY = (int) me.getY(0);
                    int dx = pointX - lastX;
                    int dy = pointY - lastY;
                    if (dx * dx > 200L || dy * dy > 200L) {
                        lastActivityTime = 0L;
                        setMode(32);
                        StreamingModeActivity.setScale((float) scale, pointX, pointY);
                    }
                }

                long now = System.currentTimeMillis();
                // Axis updates run only once moveThrottleMs (100 ms) has passed since the last
                // down.
                if (lastEventTime + moveThrottleMs <= now) {
                    for (int i = 0; i < pointerCount; ++i) {
                        int movedId = me.getPointerId(i);
                        int movedX = (int) me.getX(i);
                        int movedY = (int) me.getY(i);
                        lastTouchTime = System.currentTimeMillis();
                        if (movedId < maxPointers) {
                            // A finger that holds a button never moves the mouse; free fingers
                            // move it only in normal mode with no gesture active.
                            if (allowActions && slotPointerIds[movedId] >= 0) {
                                findPointerSlot(movedX, movedY);
                            } else if (streamMode == 0 && inputState == 0) {
                                DelayedEventThread.enqueueAxes(GC_AXIS_MOUSE_X, movedX, GC_AXIS_MOUSE_Y, movedY);
                            }
                        }
                    }
                }

                // This is recorded even when the throttle above skipped the axis updates, so the
                // 30 ms gate counts from every processed move.
                lastMoveTime = System.currentTimeMillis();
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount = me.getPointerCount();
                actionIndex = me.getActionIndex();
                pointerId = me.getPointerId(actionIndex);
                x = (int) me.getX(actionIndex);
                y = (int) me.getY(actionIndex);
                // When a second finger lands outside streaming mode, the trigger (left button) is released
                // and the axes jump to the two fingers' midpoint before gesture state is entered.
                if (streamMode == 0 && pointerCount >= 2) {
                    int found = 0;
                    int firstX = 0;
                    int firstY = 0;

                    for (int index = 0; index < 2; index++) {
                        if (slotPointerIds[index] == -1) {
                            if (found != 0) {
                                int secondX = (int) me.getX(index);
                                int secondY = (int) me.getY(index);
                                int midX = (firstX + secondX) / 2;
                                int midY = (firstY + secondY) / 2;
                                int dx = secondX - firstX;
                                int dy = secondY - firstY;
                                double distance = Math.sqrt(dy * dy + dx * dx);
                                pinchDistance = distance;
                                startX = firstX;
                                startY = firstY;
                                lastX2 = secondX;
                                lastY2 = secondY;
                                DelayedEventThread.enqueueButtonPress(GC_AXIS_MOUSE_BUTTON_LEFT, 0);
                                DelayedEventThread.enqueueAxes(GC_AXIS_MOUSE_X, midX, GC_AXIS_MOUSE_Y, midY);
                                break;
                            }

                            firstX = (int) me.getX(index);
                            firstY = (int) me.getY(index);
                            found++;
                        }
                    }

                    // Ends in state 16 (two-finger drag) even when no free pair was found, because
                    // state 1 is overwritten at once.
                    setInputState(1);
                    setInputState(16);
                }

                // In streaming mode, a second finger starts a pinch. The baseline and focus are
                // taken with the same division by scale as in the move handler, so the zoom
                // continues from its current value.
                if (streamMode != 0 && pointerCount >= 2) {
                    setMode(16);
                    twoFingerScale = true;
                    int found = 0;
                    int firstX = 0;
                    int firstY = 0;

                    for (int index = 0; index < 2; index++) {
                        if (slotPointerIds[index] == -1) {
                            if (found != 0) {
                                int secondX = (int) me.getX(index);
                                int secondY = (int) me.getY(index);
                                int dx = secondX - firstX;
                                int dy = secondY - firstY;
                                scaleBase = Math.sqrt(dy * dy + dx * dx);
                                float midX = (secondX + firstX) / 2.0F;
                                float midY = (secondY + firstY) / 2.0F;
                                StreamingModeActivity.setScalePoint(midX, midY);
                                StreamingModeActivity.setScale((float) scale, midX, midY);
                                if (scale != 1.0D) {
                                    scaleBase /= scale;
                                }
                                break;
                            }

                            firstX = (int) me.getX(index);
                            firstY = (int) me.getY(index);
                            found++;
                        }
                    }
                }

                // The new finger is then handled like a first touch, so it can also press a
                // button.
                handleTouchDown(x, y, pointerId, allowActions);
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                actionIndex = me.getActionIndex();
                pointerCount = me.getPointerCount();
                pointerId = me.getPointerId(actionIndex);
                // Lifting one of exactly two fingers ends the pinch and drops its baseline, so the
                // next pinch measures afresh.
                if (twoFingerScale && pointerCount == 2) {
                    twoFingerScale = false;
                    scaleBase = 0.0D;
                }

                handlePointerUp(pointerId, allowActions);
                // A two-finger gesture ends when one of exactly two fingers lifts; with three or
                // more down, the state stays.
                if (inputState != 0 && pointerCount == 2) {
                    setInputState(0);
                }

                return false;
            default:
                return false;
        }
    }

    /**
     * Stops and drops the hold thread so the next touch on scaleButton creates a new one, then
     * stops the idle fade.
     */
    public static void resetHold() {
        if (holdThread != null) {
            holdThread.stopMonitoring();
        }

        holdThread = null;
        stopFadeOut();
    }

    /**
     * Sends key code 19 pressed, then released 100 ms later, which blocks the calling thread for
     * that pause. Nothing is sent before a handler has been stored. Afterwards the hold thread is
     * stopped and dropped.
     */
    public static void sendDpadPress() {
        stopFadeOut();
        if (handler != null) {
            Bundle args = new Bundle();
            int[] payload = new int[]{19, 1};
            args.putIntArray("sendValue", payload);
            Message msg = handler.obtainMessage(MESSAGE_TYPE_KEY);
            msg.setData(args);
            handler.sendMessage(msg);

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }

            Bundle args2 = new Bundle();
            int[] payload2 = new int[]{19, 0};
            args2.putIntArray("sendValue", payload2);
            Message msg2 = handler.obtainMessage(MESSAGE_TYPE_KEY);
            msg2.setData(args2);
            handler.sendMessage(msg2);
        }

        if (holdThread != null) {
            holdThread.stopMonitoring();
        }

        holdThread = null;
    }

    /**
     * Sets zoom back to 1x, tells the activity, clears streamMode, re-enables the first button and
     * stores whether the scaling timer may run. With show, the fade-out thread restarts and is
     * asked to fade in. Both menu buttons are then shown, and the hide runnable is posted for one
     * second later.
     */
    public static void reset(boolean show, boolean fade) {
        scale = 1.0D;
        StreamingModeActivity.setScale((float) scale, 10.0F, 10.0F);
        StreamingModeActivity.setScaleFlag(streamMode);
        StreamingModeActivity.clearScale();
        setMode(0);
        setButtonEnabled(0, true);
        fadeEnabled = fade;
        if (!fadeEnabled && fadeTimer != null) {
            fadeTimer.cancel();
        }

        resetButtons();
        if (show) {
            startFadeOut();
            if (fadeOutThread != null) {
                fadeOutThread.requestFadeIn();
            }
            lastTouchTime = System.currentTimeMillis();
        }

        showButtons();
    }

    /**
     * Needs host from a fill method; the label is looked up there on each call, as in
     * setScalingText.
     */
    public static void clearScaleText() {
        TextView label = host.findViewById(R.id.gamepad_text_scaling);
        label.setText("");
    }

    public static void animateButtonsOut() {
        // Both buttons are hidden at once, before any animation is considered.
        systemMenuButton.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
        if (systemMenuButton.isEnabled()) {
            return;
        }

        if (systemMenuButton.isEnabled()) {
            ObjectAnimator sys = ObjectAnimator.ofFloat(
                    systemMenuButton,
                    "y",
                    systemMenuButton.getTop(),
                    bottomBar.getTop() + systemMenuButton.getHeight());
            ObjectAnimator settings = ObjectAnimator.ofFloat(
                    settingsButton,
                    "y",
                    settingsButton.getTop(),
                    bottomBar.getTop() + settingsButton.getHeight());
            buttonAnimator = new AnimatorSet();
            buttonAnimator.playTogether(sys, settings);
            buttonAnimator.addListener(new ControlsAnimatorListener());
            buttonAnimator.setDuration(1000L);
            buttonAnimator.start();
        }
    }

    /**
     * The Handler is built on the caller's looper, so this must run on a thread that has one; the
     * hide runnable fires on that thread one second later.
     */
    public static void showButtons() {
        systemMenuButton.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
        Handler loop = new Handler(Looper.myLooper());
        loop.postDelayed(hideButtonsRunnable, 1000L);
    }

    /**
     * Linear scan of the first slotCount buttons; with overlapping bounds the lower index wins, so
     * table order matters.
     */
    private static int findPointerSlot(int x, int y) {
        for (int i = 0; i < slotCount; ++i) {
            if (buttons[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Releases whatever the lifting pointer held. A held button gets its {key code, 0} release,
     * except the zoom toggle, the menu button and the first release of a toggle key. With no
     * button held, the left mouse button is released in normal mode.
     */
    private static void handlePointerUp(int pointerId, boolean allowActions) {
        lastTouchTime = System.currentTimeMillis();
        if (pointerId >= maxPointers) {
            return;
        }

        if (allowActions && slotPointerIds[pointerId] >= 0) {
            Bundle args = new Bundle();
            int[] payload = new int[]{buttons[slotPointerIds[pointerId]].getKeyCode(), 0};
            // Zoom toggle release: zoom ends only when a second tap has set bit 2, and the pointer
            // is freed either way.
            if (payload[0] == 536870911) {
                if ((streamMode & 2) != 0) {
                    setMode(0);
                    StreamingModeActivity.setScaleFlag(streamMode);
                    StreamingModeActivity.clearScale();
                    setButtonEnabled(slotPointerIds[pointerId], true);
                }

                slotPointerIds[pointerId] = -1;
                return;
            }

            // The menu button sends nothing on release.
            if (payload[0] != Integer.MAX_VALUE) {
                // toggle buttons send their release only on the second tap
                if ((payload[0] & -65536) == 1879113728) {
                    // leftHeld is one flag shared by all such keys. The first release keeps the
                    // button disabled and the pointer entry set; a later release sends {key code,
                    // 0} and frees the pointer.
                    if (!leftHeld) {
                        setButtonEnabled(slotPointerIds[pointerId], false);
                        leftHeld = true;
                    } else {
                        leftHeld = false;
                        args.putIntArray("sendValue", payload);
                        Message msg = handler.obtainMessage(MESSAGE_TYPE_KEY);
                        msg.setData(args);
                        handler.sendMessage(msg);
                        slotPointerIds[pointerId] = -1;
                    }
                } else {
                    args.putIntArray("sendValue", payload);
                    Message msg = handler.obtainMessage(MESSAGE_TYPE_KEY);
                    msg.setData(args);
                    handler.sendMessage(msg);
                    slotPointerIds[pointerId] = -1;
                }
            }
        } else {
            // Cancels any queued left-button event and then queues its release (value 0), only in
            // normal mode with no gesture active.
            if (streamMode == 0 && inputState == 0) {
                inputSender.cancelButtonPress(GC_AXIS_MOUSE_BUTTON_LEFT, 0);
                DelayedEventThread.enqueueButtonPress(GC_AXIS_MOUSE_BUTTON_LEFT, 0);
            }
        }
    }

    static void setHandler(Handler h) {
        handler = h;
    }

    /**
     * For each of the two pending slots that is set, waits 100 ms, posts the fixed payload {100,
     * 150, 0} to that slot's touch message type and clears the slot, so the caller can block for
     * up to 200 ms.
     */
    private static void sendPendingUpdates() {
        for (int i = 0; i < 2; ++i) {
            if (pendingSlots[i] != -1) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Bundle args = new Bundle();
                int[] payload = new int[]{100, 150, 0};
                Message msg = handler.obtainMessage(i == 0 ? MESSAGE_TYPE_TOUCH0_SEND : MESSAGE_TYPE_TOUCH1_SEND);
                args.putIntArray("sendValue", payload);
                msg.setData(args);
                handler.sendMessage(msg);
                pendingSlots[i] = -1;
            }
        }
    }

    /**
     * Only 0, 1, 16 and 32 change the state, and each replaces it outright; any other value is
     * ignored.
     */
    private static void setInputState(int state) {
        if (state == 0) {
            inputState = state;
        }
        if (state == 1) {
            inputState = state;
        }

        if (state == 32) {
            inputState &= 15;
            inputState = state;
        }

        if (state == 16) {
            inputState &= 15;
            inputState = state;
        }

    }

    public static void setScalingText(String text) {
        TextView scaleLabel = host.findViewById(R.id.gamepad_text_scaling);
        scaleLabel.setText(text);
    }

    /**
     * 0 clears all flags and stops the scaling timer. 1 replaces the flags with 1 and starts a
     * daemon Timer running ScalingTimeoutTask every 100 ms when fadeEnabled and no timer exists.
     * 2, 16 and 32 add their bit, and 128 clears bit 32 alone: flags 49 (1, 16, 32) become 49 &
     * 0xdf = 17. Every call refreshes lastUserTime.
     */
    private static void setMode(int mode) {
        lastUserTime = System.currentTimeMillis();
        if (mode == 0) {
            streamMode = mode;
            if (fadeEnabled) {
                fadeDelay = 3000L;
            }

            if (fadeTimer != null) {
                fadeTimer.cancel();
            }

            fadeTimer = null;
        }

        if (mode == 1) {
            streamMode = mode;
            if (fadeTimer == null && fadeEnabled) {
                fadeDelay = 3000L;
                fadeTask = new ScalingTimeoutTask();
                fadeTimer = new Timer(true);
                fadeTimer.schedule(fadeTask, 100L, 100L);
            }
        }

        if (mode == 2) {
            streamMode |= mode;
        }

        if (mode == 16) {
            fadeDelay = 3000L;
            streamMode |= mode;
        }

        if (mode == 32) {
            fadeDelay = 3000L;
            streamMode |= mode;
        }

        if (mode == 128) {
            fadeDelay = 3000L;
            streamMode &= 0xdf;
        }

    }

    /**
     * Must be set before any two-finger scroll or normal-mode release, since those paths call
     * cancelButtonPress on this sender.
     */
    public static void setSender(DelayedEventThread sender) {
        inputSender = sender;
    }

    /**
     * Drops the animator reference and cycles both buttons through GONE back to VISIBLE,
     * requesting focus in between; the buttons must come from setupScalingLayout.
     */
    public static void resetButtons() {
        buttonAnimator = null;
        systemMenuButton.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
        systemMenuButton.requestFocus();
        settingsButton.requestFocus();
        systemMenuButton.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the fade-out preference on every call. Any previous idle thread is stopped, and a new
     * one is started when the preference is on.
     */
    private static void startFadeOut() {
        Context ctx = host.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        fadeOutEnabled = prefs.getBoolean("streaming_gamepad_fadeout_checkbox_key", true);
        // The current thread is stopped before a new one starts, so at most one idle thread is
        // tracked.
        stopFadeOut();
        if (fadeOutEnabled) {
            fadeOutThread = new InactivityTimerThread();
            fadeOutThread.start();
        }

    }

    /**
     * A thread that has already faded the overlay asks for fade-in before it is stopped and
     * dropped.
     */
    private static void stopFadeOut() {
        if (fadeOutThread != null) {
            if (fadeOutThread.isTimedOut()) {
                fadeOutThread.requestFadeIn();
            }

            fadeOutThread.stopTimer();
            fadeOutThread = null;
        }

    }

    /**
     * Ends zoom without changing the scale factor: setScaleFlag gets the flags before they drop to
     * 0, the zoom is cleared and the first button is re-enabled.
     */
    public static void resetScaleState() {
        StreamingModeActivity.setScaleFlag(streamMode);
        StreamingModeActivity.clearScale();
        setMode(0);
        setButtonEnabled(0, true);
    }

    /**
     * The view is looked up through rootView, so a fill method must have stored it, and the index
     * must name an entry set by the current setup method.
     */
    private static void setButtonEnabled(int index, boolean enabled) {
        int viewId = buttons[index].getViewId();
        ImageView button = (ImageView) rootView.findViewById(viewId);
        button.setEnabled(enabled);
    }

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE);
        return;
    }

    /**
     * Refreshes the time that handleTouchDown compares against for the double-tap zoom reset.
     */
    public static void markActivity(int mode) {
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * The same fade-in check that starts onTouchEvent, for callers outside the touch path.
     */
    public static void stopFadeIfRunning() {
        if (fadeOutThread != null && fadeOutThread.isTimedOut()) {
            fadeOutThread.requestFadeIn();
            lastTouchTime = System.currentTimeMillis();
        }

    }

    /**
     * Resets the shared state and writes the stick layout button ids followed by the area ids into
     * mapping. It returns the number of rows written (11 + 3 = 14), so mapping must have at least
     * that many rows.
     */
    public static int fillStickLayoutIds(FragmentActivity unused, FragmentActivity host, ViewGroup root, View anchor, String[][] mapping) {
        // Clears touch state and the three area measurements before a new layout is installed.
        touchActive = 0;
        leftHeld = false;
        GamepadOverlay.host = host;
        rootView = root;
        anchorView = null;
        mode = 0;
        cursorIndex = 0;
        centerXB = 0;
        stateB = 0;
        originXB = 0;
        originYB = 0;
        radiusSqB = 0;
        centerXA = 0;
        stateA = 0;
        originXA = 0;
        originYA = 0;
        radiusSqA = 0;
        centerXC = 0;
        stateC = 0;
        originXC = 0;
        originYC = 0;
        radiusSqC = 0;

        // Buttons fill the first rows and areas follow, the order setupStickLayout expects in its
        // viewIds argument.
        int j = 0;
        for (int i = 0; i < stickLayoutButtonIds.length; ++i) {
            mapping[j][0] = stickLayoutButtonIds[i][0];
            mapping[j][1] = stickLayoutButtonIds[i][1];
            ++j;
        }

        for (int i = 0; i < areaIds.length; ++i) {
            mapping[j][0] = areaIds[i][0];
            mapping[j][1] = areaIds[i][1];
            ++j;
        }

        return j;
    }

    /**
     * Same as fillStickLayoutIds, but writes the dpad layout button ids followed by the dpad ids
     * (11 + 4 = 15 rows). This version does not reset leftHeld.
     */
    public static int fillDpadLayoutIds(FragmentActivity unused, FragmentActivity host, ViewGroup root, View anchor, String[][] mapping) {
        touchActive = 0;
        GamepadOverlay.host = host;
        rootView = root;
        anchorView = null;
        mode = 0;
        cursorIndex = 0;
        centerXB = 0;
        stateB = 0;
        originXB = 0;
        originYB = 0;
        radiusSqB = 0;
        centerXA = 0;
        stateA = 0;
        originXA = 0;
        originYA = 0;
        radiusSqA = 0;
        centerXC = 0;
        stateC = 0;
        originXC = 0;
        originYC = 0;
        radiusSqC = 0;

        // The dpad directions follow the buttons, the order setupDpadLayout reads back.
        int j = 0;
        for (int i = 0; i < dpadLayoutButtonIds.length; ++i) {
            mapping[j][0] = dpadLayoutButtonIds[i][0];
            mapping[j][1] = dpadLayoutButtonIds[i][1];
            ++j;
        }

        for (int i = 0; i < dpadIds.length; ++i) {
            mapping[j][0] = dpadIds[i][0];
            mapping[j][1] = dpadIds[i][1];
            ++j;
        }

        return j;
    }

    /**
     * Like the other fill methods, but keeps anchor and writes only the single display row,
     * returning 1; it does not reset leftHeld.
     */
    public static int fillScalingLayoutIds(FragmentActivity unused, FragmentActivity host, ViewGroup root, View anchor, String[][] mapping) {
        touchActive = 0;
        GamepadOverlay.host = host;
        rootView = root;
        anchorView = anchor;
        mode = 0;
        cursorIndex = 0;
        centerXB = 0;
        stateB = 0;
        originXB = 0;
        originYB = 0;
        radiusSqB = 0;
        centerXA = 0;
        stateA = 0;
        originXA = 0;
        originYA = 0;
        radiusSqA = 0;
        centerXC = 0;
        stateC = 0;
        originXC = 0;
        originYC = 0;
        radiusSqC = 0;

        int filled = 0;
        for (int j = 0; j < displayIds.length; ++j) {
            mapping[filled][0] = displayIds[j][0];
            mapping[filled][1] = displayIds[j][1];
            ++filled;
        }

        return filled;
    }

    /**
     * Refreshes every button's bounds, then measures each area view that is found, once. The state
     * field doubles as the measured flag and the center Y, so a nonzero value skips measuring.
     * Example: a 200x200 view at window (100, 400) gives origin (100, 400), centerX 200, state 500
     * and radiusSq 10000.
     */
    public static void updateLayout(ImageView parentView) {
        for (int i = 0; i < slotCount; ++i) {
            buttons[i].updateBounds();
        }

        if (scaleButton != null) {
            scaleButton.updateBounds();
        }

        ImageView buttonA = (ImageView) rootView.findViewById(viewIds[0]);
        if (buttonA != null) {
            int[] locA = new int[2];
            buttonA.getLocationInWindow(locA);
            if (stateA == 0) {
                originXA = locA[0];
                originYA = locA[1];
                centerXA = locA[0] + buttonA.getWidth() / 2;
                stateA = locA[1] + buttonA.getHeight() / 2;
                int halfHeight = buttonA.getHeight() / 2;
                radiusSqA = halfHeight * halfHeight;
            }
        }

        ImageView buttonC = (ImageView) rootView.findViewById(viewIds[2]);
        if (buttonC != null) {
            int[] locC = new int[2];
            buttonC.getLocationInWindow(locC);
            if (stateC == 0) {
                originXC = locC[0];
                originYC = locC[1];
                centerXC = locC[0] + buttonC.getWidth() / 2;
                stateC = locC[1] + buttonC.getHeight() / 2;
                int halfHeight = buttonC.getHeight() / 2;
                radiusSqC = halfHeight * halfHeight;
            }
        }

        ImageView buttonB = (ImageView) rootView.findViewById(viewIds[1]);
        int[] locB = new int[2];
        if (buttonB != null) {
            buttonB.getLocationInWindow(locB);
            if (stateB == 0) {
                originXB = locB[0];
                originYB = locB[1];
                centerXB = locB[0] + buttonB.getWidth() / 2;
                stateB = locB[1] + buttonB.getHeight() / 2;
                int halfHeight = buttonB.getHeight() / 2;
                radiusSqB = halfHeight * halfHeight;
            }
        }

    }

    /**
     * The viewIds argument must hold the 11 stick layout button ids followed by the 3 area ids;
     * they pair by position with stickLayoutKeyCodes. Area states are cleared so the next
     * updateLayout measures the areas again.
     */
    public static void setupStickLayout(int[] viewIds) {
        // All per-pointer tables are reset before the new buttons go in, so no pointer stays tied
        // to a button from the previous layout.
        for (int i = 0; i < pointerSlots.length; ++i) {
            pointerSlots[i] = -2;
        }

        for (int i = 0; i < slotPointerIds.length; ++i) {
            slotPointerIds[i] = -1;
        }

        for (int i = 0; i < slotBoundsA.length; ++i) {
            slotBoundsA[i][0] = -3;
            slotBoundsA[i][1] = -3;
        }

        for (int i = 0; i < slotBoundsB.length; ++i) {
            slotBoundsB[i][0] = -3;
            slotBoundsB[i][1] = -3;
        }

        for (int i = 0; i < slotBoundsC.length; ++i) {
            slotBoundsC[i][0] = -3;
            slotBoundsC[i][1] = -3;
        }

        slotCount = stickLayoutButtonIds.length;
        int index = 0;

        int i;
        for (i = 0; i < slotCount; ++i) {
            // Button i gets key code i, so both arrays must stay in the same order.
            buttons[index++] = new ViewBounds(viewIds[i], stickLayoutKeyCodes[i]);
        }

        for (i = 0; i < areaIds.length; ++i) {
            // The parameter shadows the static field, so the static copy is named through the
            // class.
            GamepadOverlay.viewIds[i] = viewIds[index];
            ++index;
        }

        mode = 1;
        stateA = 0;
        stateC = 0;
        stateB = 0;
    }

    /**
     * The viewIds argument must hold the 11 dpad layout button ids followed by the 4 dpad ids. Area
     * states are set to 1, so updateLayout never measures areas in this layout.
     */
    public static void setupDpadLayout(int[] viewIds) {
        for (int i = 0; i < pointerSlots.length; ++i) {
            pointerSlots[i] = -2;
        }

        for (int i = 0; i < slotPointerIds.length; ++i) {
            slotPointerIds[i] = -1;
        }

        for (int i = 0; i < slotBoundsA.length; ++i) {
            slotBoundsA[i][0] = -3;
            slotBoundsA[i][1] = -3;
        }

        for (int i = 0; i < slotBoundsB.length; ++i) {
            slotBoundsB[i][0] = -3;
            slotBoundsB[i][1] = -3;
        }

        for (int i = 0; i < slotBoundsC.length; ++i) {
            slotBoundsC[i][0] = -3;
            slotBoundsC[i][1] = -3;
        }

        slotCount = dpadLayoutButtonIds.length;
        int index = 0;

        int i;
        for (i = 0; i < slotCount; ++i) {
            // Pairs by position with dpadLayoutKeyCodes.
            buttons[index++] = new ViewBounds(viewIds[i], dpadLayoutKeyCodes[i]);
        }

        for (i = 0; i < dpadIds.length; ++i) {
            // The four direction view ids follow the buttons in the argument array.
            dpadSlots[i] = viewIds[index];
            ++index;
        }

        mode = 0;
        stateA = 1;
        stateC = 1;
        stateB = 1;
    }

    /**
     * The single-button scaling layout. host must already be set by fillScalingLayoutIds, because the
     * menu, settings and bottom bar views are looked up from it here.
     */
    public static void setupScalingLayout(int[] viewIds) {
        for (int i = 0; i < pointerSlots.length; ++i) {
            pointerSlots[i] = -2;
        }

        for (int i = 0; i < slotPointerIds.length; ++i) {
            slotPointerIds[i] = -1;
        }

        for (int i = 0; i < slotBoundsA.length; ++i) {
            slotBoundsA[i][0] = -3;
            slotBoundsA[i][1] = -3;
        }

        for (int i = 0; i < slotBoundsB.length; ++i) {
            slotBoundsB[i][0] = -3;
            slotBoundsB[i][1] = -3;
        }

        for (int i = 0; i < slotBoundsC.length; ++i) {
            slotBoundsC[i][0] = -3;
            slotBoundsC[i][1] = -3;
        }

        // Only this layout clears the pending touch slots that sendPendingUpdates checks.
        for (int i = 0; i < pendingSlots.length; ++i) {
            pendingSlots[i] = -1;
        }

        slotCount = displayIds.length;
        int index = 0;

        for (int i = 0; i < slotCount; ++i) {
            buttons[index++] = new ViewBounds(viewIds[i], scalingKeyCodes[i]);
        }

        mode = 1;
        stateA = 1;
        stateC = 1;
        stateB = 1;
        // Both buttons start hidden until showButtons or resetButtons makes them visible.
        systemMenuButton = (Button) host.findViewById(R.id.system_menu);
        settingsButton = (Button) host.findViewById(R.id.settings);
        bottomBar = (ImageView) host.findViewById(R.id.Bottom);
        systemMenuButton.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
    }
}
