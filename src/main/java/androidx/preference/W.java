package androidx.preference;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import jp.ralrerio.app.SharedApplication;

/**
 * The project's own helper, kept under its shrunk name. n(), o() and m() stand for strings the
 * code hides from a reader; they are not decoded here and return a marker naming the string.
 */
public class W {
    /** True when the device has a connected network. */
    public static boolean q() {
        // The system service is looked up on every call, and the application instance must already
        // be created.
        ConnectivityManager manager = (ConnectivityManager) SharedApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so that case counts
        // as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Logs at warning level under the tag "W" and does not rethrow.
     */
    public static void r(Throwable e) {
        Log.w("W", e);
    }

    /** A dialog's message (hidden string). */
    public static String n() {
        return "[W.n]";
    }

    /** A dialog's title (hidden string). */
    public static String o() {
        return "[W.o]";
    }

    /** The version text (hidden string). */
    public static String m() {
        return "[W.m]";
    }

    /**
     * Returns its argument unchanged.
     */
    public static String l(String s) {
        return s;
    }
}
