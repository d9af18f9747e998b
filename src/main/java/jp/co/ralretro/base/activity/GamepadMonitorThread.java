/*
 * Once a second, checks that every gamepad registered with a GamepadInputHandler still appears in
 * InputDevice.getDeviceIds(); for each one that doesn't, it calls GCGamePad.l with the pad's
 * player index and removes the pad. The thread ends by itself once no devices remain, clearing the
 * handler's monitor field so the next new pad starts a fresh thread. An interrupt during the sleep
 * instead calls l for each remaining device, clears the list and ends the thread.
 */
package jp.co.ralretro.base.activity;

import android.os.Process;
import android.view.InputDevice;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

class GamepadMonitorThread extends Thread {
    final GamepadInputHandler owner;

    GamepadMonitorThread(GamepadInputHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int counter;
        int counter2;
        // 10 is the value of Process.THREAD_PRIORITY_BACKGROUND, below the default priority.
        Process.setThreadPriority(Process.myTid(), 10);
        int lastDeviceCount = 0;
        while (true) {
            int i = 0;
            int counter3 = 0;
            // The count, the exit and the pass run under the handler's lock, so a pad registered
            // meanwhile either keeps the loop running or finds no monitor and starts a new one.
            synchronized (this.owner) {
                lastDeviceCount = this.owner.devices.size();
                if (lastDeviceCount <= 0) {
                    this.owner.monitor = null;
                    break;
                }
                while (true) {
                    int i2 = counter3;
                    if (i2 >= this.owner.devices.size()) {
                        break;
                    }
                    int searchid = this.owner.devices.keyAt(i2);
                    // The current id list is fetched again for each registered device.
                    int[] ids = InputDevice.getDeviceIds();
                    int i3 = 0;
                    while (true) {
                        // counter ends as a found flag: 1 if searchid is still a current device
                        // id, 0 if not.
                        counter = i3;
                        if (counter >= ids.length) {
                            counter = 0;
                            break;
                        } else if (ids[counter] == searchid) {
                            counter = 1;
                            break;
                        } else {
                            i3 = counter + 1;
                        }
                    }
                    if (counter == 0) {
                        GamepadDevice device = (GamepadDevice) this.owner.devices.get(searchid);
                        GCGamePad.l(device.getPlayerIndex());
                        this.owner.devices.delete(searchid);
                        lastDeviceCount = this.owner.devices.size();
                    }
                    counter3 = i2 + 1;
                }
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // This path leaves owner.monitor set, but GamepadInputHandler also checks isAlive,
                // so a later pad still gets a new monitor.
                synchronized (this.owner) {
                    while (true) {
                        counter2 = i;
                        if (counter2 >= lastDeviceCount) {
                            break;
                        }
                        int searchid2 = this.owner.devices.keyAt(counter2);
                        GamepadDevice device2 = (GamepadDevice) this.owner.devices.get(searchid2);
                        GCGamePad.l(device2.getPlayerIndex());
                        i = counter2 + 1;
                    }
                    this.owner.devices.clear();
                }
                break;
            }
        }
    }
}
