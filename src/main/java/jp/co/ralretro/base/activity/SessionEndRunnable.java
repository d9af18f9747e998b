/*
 * Reaches the activity through the static instance field and runs handleSessionEnd there.
 */
package jp.co.ralretro.base.activity;

class SessionEndRunnable implements Runnable {
    @Override // java.lang.Runnable
    public void run() {
        StreamingModeActivity.instance.handleSessionEnd();
    }
}
