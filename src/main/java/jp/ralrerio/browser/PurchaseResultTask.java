package jp.ralrerio.browser;

/**
 * Base of the tasks that PurchaseThread runs on the UI thread with the session request's result.
 */
abstract class PurchaseResultTask implements Runnable {
    /**
     * Neither argument is kept.
     */
    PurchaseResultTask(PurchaseThread thread, ConsumeFinishedListener listener) {
    }
}
