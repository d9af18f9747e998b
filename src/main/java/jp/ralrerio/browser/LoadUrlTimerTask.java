/*
 * Timer job that reloads the current page; because a Timer thread may not touch the WebView, the
 * load is posted to the activity's handler.
 */
package jp.ralrerio.browser;

import java.util.TimerTask;

class LoadUrlTimerTask extends TimerTask {
    final GCBrowserActivity activity;
    LoadUrlTimerTask(GCBrowserActivity activity){
        super();
        this.activity = activity;
    }
    @Override
    public void run(){
        this.activity.handler.post(new LoadUrlRunnable(this));
    }
}
