/*
 * UI-thread handler for a successful session request: it hides the progress indicator and starts
 * streaming on uiActivity with the thread's token.
 */
package jp.ralrerio.browser;

class PurchaseSuccessTask extends PurchaseResultTask{
    final PurchaseThread thread;
    PurchaseSuccessTask(PurchaseThread thread){
        super(thread, null);
        this.thread = thread;
    }
    @Override
    public void run(){
        // ストリーミングセッションが取得できた
        this.thread.activity.setProgressVisible(false);

        // ゲーム開始
        if ( this.thread.mode == 1 ){
            GCBrowserActivity.startStreaming(this.thread.uiActivity, this.thread.token, true);
        }
        else{
            GCBrowserActivity.startStreaming(this.thread.uiActivity, this.thread.token, false);
        }
    }

}
