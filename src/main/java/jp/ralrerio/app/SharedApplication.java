/*
 * Keeps process-wide state in static fields: the instance set in onCreate, which getInstance
 * returns to code without a Context, plus two flags. The flags are read and written only through
 * the static accessors. On Android O and later, onCreate also registers a low-importance
 * notification channel with id "NOTIFICATION", named with the app_name string.
 */
package jp.ralrerio.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import jp.co.tb.kan4.itm.R;

/**
 * The application: the streaming state that the portal page's mask follows, and the notification
 * channel that the streaming screen posts to.
 */
public class SharedApplication extends Application {
    private static SharedApplication instance;
    /**
     * isMaskEnabled reports this flag as it is. releaseStreaming is the same as
     * setStreaming(false).
     */
    private static boolean streaming = false;
    private static boolean skipMaskOnce = false;

    public static SharedApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run, so W.q() and other callers need the
        // application to be created first.
        instance = this;
        // Notification channels exist only from API 26, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("NOTIFICATION",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static void setStreaming(boolean value) {
        streaming = value;
    }

    public static void releaseStreaming() {
        streaming = false;
    }

    public static boolean isMaskEnabled() {
        return streaming;
    }

    public static boolean isSkipMaskOnce() {
        return skipMaskOnce;
    }

    public static void setSkipMaskOnce(boolean value) {
        skipMaskOnce = value;
    }
}
