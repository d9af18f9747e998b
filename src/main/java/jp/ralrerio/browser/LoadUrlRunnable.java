/*
 * Main-thread step that loads the activity's currentUrl into its WebView for LoadUrlTimerTask.
 */
package jp.ralrerio.browser;

class LoadUrlRunnable implements Runnable {
    final LoadUrlTimerTask task;
    LoadUrlRunnable(LoadUrlTimerTask task){
        this.task = task;
    }
    @Override
    public void run(){
        // currentUrl is read when this runs, not when it was posted.
        this.task.activity.webView.loadUrl(this.task.activity.currentUrl);
    }
}
