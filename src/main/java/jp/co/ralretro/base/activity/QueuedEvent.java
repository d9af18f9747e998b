package jp.co.ralretro.base.activity;

/**
 * One event waiting in DelayedEventThread's queue: type 1 is a button (axe1_val key, axe2
 * state), type 2 two axes (axe0 and pad_axe1 with their values).
 */
class QueuedEvent {
    /**
     * 1 for a button, 2 for a pair of axes; the other fields apply by type.
     */
    int event_type;
    long event_time;
    int axe0;
    int axe0_val;
    int axe1;
    int axe1_val;
    int axe2;
    int pad_axe1;
    int pad_axe1_val;
    boolean ready;
}
