/*
 * Holds button and axis events back for a short delay on a background thread before posting them
 * to a Handler. Callers change a static list through the static enqueue methods or
 * cancelButtonPress, while run() polls it every 5 ms and posts each due event as
 * MESSAGE_TYPE_DELAY_SEND_INPUT or MESSAGE_TYPE_DELAY_SEND_POS. An AtomicBoolean spin lock guards
 * the list on both sides. All state is static, so the constructor must run before any enqueue
 * call, and a second instance replaces the list and Handler for every caller.
 */
package jp.co.ralretro.base.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DelayedEventThread extends Thread {
    /**
     * Static, so stopLoop on any instance ends the loop of whichever instance is running.
     */
    private static volatile boolean running;
    /**
     * Shared queue of QueuedEvent objects in arrival order, touched only while busy is held.
     */
    private static ArrayList q;
    private static final AtomicBoolean busy = new AtomicBoolean();
    private static Handler mH;

    /**
     * Queues a button event of type 1 for the dispatcher thread. Waits until it can take busy,
     * which guards the shared list against a dispatch pass or another caller.
     */
    public static boolean enqueueButtonPress(int key, int state) {
        while (!busy.compareAndSet(false, true)) {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
            }
        }
        QueuedEvent ev = new QueuedEvent();
        ev.event_type = 1;
        ev.event_time = System.currentTimeMillis();
        ev.axe1 = 0;
        ev.axe1_val = key;
        ev.axe2 = state;
        // A release (state 0) becomes ready, and so waits 300 ms, when a ready press of the same
        // key is still queued; being queued later, its due time falls after that press's.
        if (state == 0) {
            for (int i = q.size() - 1; i >= 0; i--) {
                QueuedEvent tmp = (QueuedEvent) q.get(i);
                if (tmp.event_type == 1 && tmp.axe1 == 0 && tmp.axe1_val == key && tmp.axe2 == 1 && tmp.ready) {
                    ev.ready = true;
                }
            }
        }
        q.add(ev);
        busy.set(false);
        return true;
    }

    /**
     * For a nonzero state, removes every queued type-1 event of the key. For state 0, removes only
     * the non-press entries, and a press younger than 100 ms is marked ready so it waits 300 ms
     * instead of 120. Returns true if anything was removed.
     */
    public boolean cancelButtonPress(int key, int state) {
        while (!busy.compareAndSet(false, true)) {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
            }
        }
        long now = System.currentTimeMillis();
        boolean discarded = false;
        int i = 0;
        while (i < q.size()) {
            QueuedEvent tmp = (QueuedEvent) q.get(i);
            if (tmp.event_type == 1 && tmp.axe1 == 0 && tmp.axe1_val == key) {
                if (state != 0 || tmp.axe2 != 1) {
                    q.remove(i);
                    discarded = true;
                    // No i++ here, because remove shifted the next entry into slot i.
                    continue;
                }
                if (now - tmp.event_time < 100) {
                    tmp.ready = true;
                }
            }
            i++;
        }
        busy.set(false);
        return discarded;
    }

    /**
     * Resets all static state, so events queued before construction are dropped.
     */
    public DelayedEventThread(Handler _mH) {
        running = false;
        q = new ArrayList();
        busy.set(false);
        mH = _mH;
    }

    public static boolean enqueueAxes(int axe0, int axe0_val, int axe1, int axe1_val) {
        while (!busy.compareAndSet(false, true)) {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
            }
        }
        QueuedEvent ev = new QueuedEvent();
        ev.event_type = 2;
        ev.event_time = System.currentTimeMillis();
        ev.axe0 = axe0;
        ev.axe0_val = axe0_val;
        ev.pad_axe1 = axe1;
        ev.pad_axe1_val = axe1_val;
        q.add(ev);
        busy.set(false);
        return true;
    }

    /**
     * Only clears the flag; run() finishes its current pass and sleep before it sees the change.
     */
    public void stopLoop() {
        running = false;
    }

    @Override
    public void run() {
        // -16 is the value of Process.THREAD_PRIORITY_AUDIO, well above the default priority.
        Process.setThreadPriority(Process.myTid(), -16);
        running = true;
        while (running) {
            // Held for the whole pass so the enqueue and cancel methods spin instead of changing
            // the list mid-iteration.
            while (!busy.compareAndSet(false, true)) {
                Thread.yield();
            }
            long now = System.currentTimeMillis();
            int i = 0;
            // Dispatches at most one due event per pass; events not yet due are skipped
            while (true) {
                if (i >= q.size()) {
                    break;
                }
                QueuedEvent curevent = (QueuedEvent) q.get(i);
                if (curevent != null) {
                    // Due times count from enqueue: an event queued at t=1000 without ready is
                    // posted on the first pass after t=1120, one with ready after t=1300.
                    long diff = now - curevent.event_time;
                    boolean handle_it = false;
                    if (curevent.ready && diff > 300) {
                        handle_it = true;
                    }
                    if (!curevent.ready && diff > 120) {
                        handle_it = true;
                    }
                    if (!handle_it) {
                        i++;
                        continue;
                    }
                    Bundle b = new Bundle();
                    Message msg;
                    switch (curevent.event_type) {
                        case 1:
                            b.putIntArray("sendValue", new int[]{curevent.axe1_val, curevent.axe2});
                            msg = mH.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_DELAY_SEND_INPUT);
                            msg.setData(b);
                            mH.sendMessage(msg);
                            break;
                        case 2:
                            b.putIntArray("sendValue", new int[]{curevent.axe0, curevent.axe0_val, curevent.pad_axe1, curevent.pad_axe1_val});
                            msg = mH.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_DELAY_SEND_POS);
                            msg.setData(b);
                            mH.sendMessage(msg);
                            break;
                    }
                }
                // A null entry is removed without posting anything and still uses up the pass.
                q.remove(i);
                break;
            }
            busy.set(false);
            // The sleep comes after busy is released, so callers can get the lock between passes.
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e2) {
            }
        }
    }
}
