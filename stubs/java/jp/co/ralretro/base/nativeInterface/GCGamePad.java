package jp.co.ralretro.base.nativeInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.ralretro.base.activity.StreamingModeActivity;

/**
 * Stand-in for the streaming engine (decoder, renderer, audio and the link to the game server),
 * which is not rebuilt here. It keeps, in order, every input it is sent so that a run or a test
 * can read it; its session loop reports the first frame and waits until stopNative().
 */
public class GCGamePad {
    /** Every input sent to the engine, oldest first, as "name arg arg ...". */
    public static final List<String> inputs = Collections.synchronizedList(new ArrayList<String>());
    /** The status the engine ends a session with; set by whoever ends it. */
    public static int exitStatus = 0;
    private static final Object lock = new Object();
    private static boolean stopped = false;

    static {
        // StreamingModeActivity.gc_set_object() lives in this library.
        System.loadLibrary("gcgamepad");
    }

    private static boolean record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        inputs.add(line.toString());
        return true;
    }

    public static int a() {
        synchronized (lock) {
            stopped = false;
        }
        return 0;
    }

    public static void startNative() {
        StreamingModeActivity.renderCallbackForNative();
        synchronized (lock) {
            while (!stopped) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public static void stopNative() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }

    public static void releaseResources() {
    }

    public static int getExitStatus() {
        return exitStatus;
    }

    public static void resetExitStatus() {
        exitStatus = 0;
    }

    public static boolean isHwDecoderSupported() {
        return false;
    }

    public static void setServer(String host, int port) {
        record("setServer", host, port);
    }

    public static void setSecurityToken(String token) {
        record("setSecurityToken", token);
    }

    public static void setAudioConfig(int sampleRate, int periodSize) {
        record("setAudioConfig", sampleRate, periodSize);
    }

    public static void setRenderMode(int mode, int bufferSize) {
        record("setRenderMode", mode, bufferSize);
    }

    /** A gamepad axis of a player. */
    public static void j(int player, int axis, int value) {
        record("j", player, axis, value);
    }

    /** A gamepad joins: player, name and axis count. */
    public static void k(int player, String name, int axisCount) {
        record("k", player, name, axisCount);
    }

    /** A gamepad leaves. */
    public static void l(int player) {
        record("l", player);
    }

    /** One axis or key and its value. */
    public static void m(int axis, int value) {
        record("m", axis, value);
    }

    /** Two axes and their values. */
    public static void n(int axis0, int value0, int axis1, int value1) {
        record("n", axis0, value0, axis1, value1);
    }

    /** A touch point. */
    public static boolean o(int touch, int x, int y, int state) {
        return record("o", touch, x, y, state);
    }

    public static boolean sendKey(int key, int state) {
        return record("sendKey", key, state);
    }

    public static void setPause(int pause) {
        record("setPause", pause);
    }

    public static void sendAppMessage(String message) {
        record("sendAppMessage", message);
    }
}
