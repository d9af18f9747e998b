/*
 * Routes joystick motion events to one GamepadDevice per device. A device seen for the first time
 * gets a GamepadDevice with a free player index and is announced to native code. Devices are kept
 * in a SparseArray keyed by Android device id, and a GamepadMonitorThread later removes those that
 * have disappeared. Both sides lock this object, so registration and removal never overlap.
 */
package jp.co.ralretro.base.activity;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

public class GamepadInputHandler {
    private StreamingModeActivity activity = null;
    /**
     * Maps a device id to its GamepadDevice; read and changed only under this object's lock.
     */
    SparseArray devices;
    /**
     * Current monitor thread, or null once that thread finds no devices and exits.
     */
    GamepadMonitorThread monitor = null;

    /**
     * Handles only joystick-source ACTION_MOVE events. The first event from an unknown device
     * registers it, and the event is then forwarded to that device. Synchronized with the monitor
     * thread, which removes devices from the same list.
     */
    public synchronized boolean handleMotionEvent(MotionEvent event) {
        GamepadDevice device;
        // Every SOURCE_CLASS_JOYSTICK bit must be set and only ACTION_MOVE counts; any other event
        // returns false.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK && event.getAction() == MotionEvent.ACTION_MOVE) {
            int id = event.getDeviceId();
            GamepadDevice device2 = (GamepadDevice) this.devices.get(id);
            if (device2 == null) {
                // getDevice may return null, and then the event is not handled.
                InputDevice internalDevice = event.getDevice();
                if (internalDevice != null) {
                    device = new GamepadDevice(internalDevice, this.activity);
                    // Player indexes start at 1; a new pad takes the lowest one not in use.
                    int index = 1;
                    for (int j = 0; j < this.devices.size(); j++) {
                        if (((GamepadDevice) this.devices.valueAt(j)).getPlayerIndex() == index) {
                            index++;
                            // Setting j to -1 restarts the scan after each bump, so order doesn't
                            // matter: with indexes {2, 1} the index goes 1, 2, 3 and the new pad
                            // gets 3.
                            j = -1;
                        }
                    }
                    device.setPlayerIndex(index);
                    this.devices.put(id, device);
                    boolean supported = false;
                    String[] compatible_device_list = {"Generic X-Box pad", "Logitech Gamepad F710", "Logicool Logicool Cordless RumblePad 2", "Logitech Logitech Cordless RumblePad 2", "Mad Catz C.T.R.L.R", "Amazon Fire Game Controller", "Wireless Controller", "Air Commander", "TS-201 Remote", "SteelSeries Stratus XL", "Xbox Wireless Controller"};
                    String device_name = internalDevice.getName().trim();
                    int supported2 = 0;
                    // The trimmed name must exactly match, case included, one of the eleven
                    // entries; any other name is reported as "Android common gamepad".
                    while (true) {
                        if (supported2 < 11) {
                            if (compatible_device_list[supported2].compareTo(device_name) != 0) {
                                supported2++;
                            } else {
                                supported = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!supported) {
                        device_name = "Android common gamepad";
                    }
                    // Native code learns of the pad before any of its axis values, since
                    // handleMotion runs only after this.
                    GCGamePad.k(device.getPlayerIndex(), device_name, device.getAxisCount());
                    // Starts a monitor only if none is running, since the thread clears monitor and
                    // exits once no devices remain.
                    if (this.monitor == null || !this.monitor.isAlive()) {
                        this.monitor = new GamepadMonitorThread(this);
                        this.monitor.start();
                    }
                } else {
                    device = null;
                }
            } else {
                device = device2;
            }
            if (device != null) {
                return device.handleMotion(event);
            }
        }
        return false;
    }

    public GamepadInputHandler(StreamingModeActivity _activity) {
        this.activity = _activity;
        this.devices = new SparseArray();
        this.monitor = null;
    }
}
