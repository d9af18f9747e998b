/*
 * UI-thread handler for a failed session request. It hides the progress indicator, picks a message
 * from the activity's errorCode, and shows it through the thread's uiActivity under the common
 * error header.
 */
package jp.ralrerio.browser;

import jp.co.tb.kan4.itm.R;

class PurchaseErrorTask extends PurchaseResultTask{
    final PurchaseThread thread;
    PurchaseErrorTask(PurchaseThread thread){
        super(thread, null);
        this.thread = thread;
    }
    @Override
    public void run(){
        this.thread.activity.setProgressVisible(false);
        String title = this.thread.activity.selfRef.getResources().getString(R.string.error_header);
        String message = "";

        // Code 102 gives the signature error and 2 the same-id error; any other value, including
        // 0, gives the generic error message.
        if(this.thread.activity.errorCode == 102){
            message = this.thread.activity.selfRef.getResources().getString(R.string.web_view_signature_error);
            this.thread.uiActivity.showMessage(title, message);
        }else if(this.thread.activity.errorCode == 2){
            message = this.thread.activity.selfRef.getResources().getString(R.string.error_message_sameid);
            this.thread.uiActivity.showMessage(title, message);
        }else{
            message = this.thread.activity.selfRef.getResources().getString(R.string.error_normal);
            this.thread.uiActivity.showMessage(title, message);
        }
    }

}
