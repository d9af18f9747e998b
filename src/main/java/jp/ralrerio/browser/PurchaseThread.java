/*
 * Worker that asks the server for a streaming session off the UI thread and then posts the
 * matching result task back to the UI. The result tasks read its activity, uiActivity, token and
 * mode fields. The PurchaseErrorTask path relies on errorCode being left on the activity.
 */
package jp.ralrerio.browser;

public class PurchaseThread
        extends Thread{
    final GCBrowserActivity activity;
    GCBrowserActivity uiActivity;
    String token;
    private long timestamp;
    /**
     * 0 for the free purchase request, 1 for the gamestart request; passed to requestSession and
     * used to choose the streaming flag.
     */
    int mode;
    PurchaseThread(GCBrowserActivity activity, GCBrowserActivity uiActivity, String token, long timestamp, int mode){
        super();
        this.activity = activity;
        this.uiActivity = uiActivity;
        this.timestamp = timestamp;
        this.token = token;
        this.mode = mode;
    }
    public void run() {
        // サーバーにアクセスして ストリーミングセッション を取得する
        boolean res = this.activity.requestSession(this.token, this.timestamp, this.mode);

        PurchaseResultTask task;
        if (res){
            task = new PurchaseSuccessTask(this);
        }
        else{
            // ストリーミングセッションが取得できなかった
            task = new PurchaseErrorTask(this);
        }
        // Both result tasks update views, so they are queued on uiActivity's UI thread rather than
        // run here.
        this.uiActivity.runOnUiThread(task);
    }
}
