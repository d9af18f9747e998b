package jp.ralrerio.browser;

/**
 * Starts streaming to the server that a test-client link gave, on the UI thread.
 */
class TimerThread extends Thread {
    final GCBrowserActivity activity;

    TimerThread(GCBrowserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // Both calls touch the activity and one starts a screen, so they run on the UI thread.
        activity.runOnUiThread(() -> {
            // Runs first so that freeUserId is set before startStreaming reads it.
            GCBrowserActivity.renewSession(activity);
            GCBrowserActivity.startStreaming(activity, activity.freeUserId, false);
        });
    }
}
