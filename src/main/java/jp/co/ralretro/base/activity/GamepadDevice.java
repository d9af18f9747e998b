/*
 * Tracks one joystick-class input device and forwards changed axis values to native code under the
 * device's player index. The constructor fixes which axes are tracked, and handleMotion compares
 * each new reading with the last one sent, so an unchanged axis makes no call. GamepadInputHandler
 * creates these objects and assigns the player index.
 */
package jp.co.ralretro.base.activity;

import android.view.InputDevice;
import android.view.MotionEvent;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

public class GamepadDevice {
    /**
     * Axis codes follow the order of the device's joystick motion ranges, and axisValues holds the
     * last value sent at the same index. It starts at 0, so an axis resting at 0 is not sent on
     * the first event.
     */
    private final int[] axisCodes;
    private final float[] axisValues;
    private int playerIndex;
    private final InputDevice device;

    public boolean handleMotion(MotionEvent event) {
        int length = this.axisCodes.length;
        for (int i = 0; i < length; i++) {
            int axisCode = this.axisCodes[i];
            float value = event.getAxisValue(axisCode);
            if (this.axisValues[i] != value) {
                InputDevice.MotionRange motionRange = this.device.getMotionRange(axisCode, event.getSource());
                // Values inside the flat (dead) zone are reported as 0
                int scaled_value = Math.abs(value) > motionRange.getFlat() ? (int) (32768.0f * value) : 0;
                // Worked values: 0.5 becomes 16384, 1.0 becomes 32768 and -1.0 becomes -32768.
                GCGamePad.j(this.playerIndex, axisCode, scaled_value);
                this.axisValues[i] = value;
            }
        }
        // Always true, even when no axis changed.
        return true;
    }

    /**
     * Only joystick-class ranges count. The first pass counts matching ranges so the arrays get
     * their exact size, and the second fills the axis codes in the same order.
     */
    public GamepadDevice(InputDevice device, StreamingModeActivity _activity) {
        this.device = device;
        this.playerIndex = 0;
        int axisCount = 0;
        for (InputDevice.MotionRange range : device.getMotionRanges()) {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                axisCount++;
            }
        }
        this.axisCodes = new int[axisCount];
        this.axisValues = new float[axisCount];
        int i = 0;
        for (InputDevice.MotionRange range2 : device.getMotionRanges()) {
            if ((range2.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                this.axisCodes[i] = range2.getAxis();
                i++;
            }
        }
    }

    public int getAxisCount() {
        return this.axisCodes.length;
    }

    public void setPlayerIndex(int playerIndex) {
        this.playerIndex = playerIndex;
    }

    public int getPlayerIndex() {
        return this.playerIndex;
    }
}
