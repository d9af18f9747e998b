/*
 * Drives the app on Robolectric from its launcher intent through the comma-separated steps of the
 * links system property, printing and saving a picture of each new screen. launch() runs a local
 * session server and points ServerUrls at it, then alternates perform(), which applies one step to
 * the current activity or its dialog, with follow(), which runs the main looper and handles starts
 * and finishes until three seconds pass with nothing new. open() and follow() share the started
 * map as a back stack and set current, and show() compares a text summary with lastScreen so only
 * changed screens are printed and drawn.
 */
package jp.ralrerio.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.urls.ServerUrls;
import jp.co.ralretro.base.nativeInterface.GCGamePad;
import sessionserver.SessionServer;

/**
 * Starts the app as the launcher does, on Robolectric, with the session-server stand-in on
 * 127.0.0.1: mvn test -Dtest=LaunchApp -Dlinks=purchase://kansei4itm_free,tap:settings,back
 * Each step is a link handed to the portal's WebView client as a tap would, "tap:NAME" (a view
 * id or a preference key of the current screen), "ok" (a dialog's positive button) or "back". Prints each screen and saves its
 * picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class LaunchApp {
    /**
     * One controller per activity class name, in LinkedHashMap insertion order; follow() walks it
     * to find the screen below a finishing one, and open() reorders or replaces entries.
     */
    private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
    private Activity current;
    /**
     * Text summary of the last printed screen; show() prints nothing while a new summary equals
     * it.
     */
    private String lastScreen = "";
    /**
     * Count of printed screens, numbering both the output and the picture files.
     */
    private int screens = 0;

    @Test
    public void launch() throws Exception {
        // The game port, system type and play time given here are what the server puts in every
        // free-session answer.
        SessionServer server = new SessionServer(27015, "0x200", 30);
        // The URL carries the free loopback port the server picked, so the app's session requests
        // reach it.
        ServerUrls.sessionUrl = server.url();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), GCBrowserActivity.class));
            open(launcher);
            follow();
            // Without the property the default empty string splits into one empty step, which is
            // skipped, as is the empty step of "a,,b".
            for (String step : System.getProperty("links", "").split(",")) {
                if (!step.isEmpty()) {
                    System.out.println("\n>>> " + step);
                    perform(step.trim());
                    follow();
                }
            }
            System.out.println("\nInputs the engine stand-in received: " + GCGamePad.inputs);
        } finally {
            // In finally so the server's port is released even when a step throws.
            server.stop();
        }
    }

    private void perform(String step) {
        Dialog dialog = dialog();
        // Needs a showing AlertDialog over the current screen; with none, dialog() gives null and
        // the click fails.
        if (step.equals("ok")) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (step.equals("back")) {
            // The back key, as a device hands it to the dialog or else the screen
            Window.Callback target = dialog != null ? dialog : current;
            // Down then up, because Android acts on back only when the up follows a tracked down.
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.startsWith("tap:")) {
            // "tap:settings" gives "settings".
            String name = step.substring(4);
            int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
            // getIdentifier gives 0 when no id resource has that name, so the lookup is skipped.
            View view = id == 0 ? null : current.findViewById(id);
            if (view != null) {
                view.performClick();
            } else {
                // No view with that id, so the name is taken as a preference key of the screen's
                // preference fragment.
                preference(name).performClick();
            }
        } else {
            // Any other step is a URL and needs current to be GCBrowserActivity.
            WebView webView = ((GCBrowserActivity) current).webView;
            // The client sees the URL first, as with a tapped link; only when it declines is the
            // page loaded and its finish reported by hand, since the shadow WebView does not call
            // the client back itself.
            if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, step)) {
                webView.loadUrl(step);
                shadowOf(webView).getWebViewClient().onPageFinished(webView, step);
            }
        }
    }

    private Preference preference(String key) {
        // Only the first PreferenceFragmentCompat found is searched; with none, the step fails
        // with the exception below.
        for (Fragment fragment : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) {
                return ((PreferenceFragmentCompat) fragment).findPreference(key);
            }
        }
        throw new IllegalArgumentException("no view or preference " + key);
    }

    /** Lets the main looper and timers run, starts what the app asks for, and shows each screen. */
    private void follow() throws Exception {
        // quiet counts 100 ms rounds without change and is reset by any start, finish or new
        // screen, so follow() returns after 30 rounds, three seconds, with nothing new.
        for (int quiet = 0; quiet < 30; quiet++) {
            settle(100);
            // Each call takes the next pending start, so every intent is opened once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
                quiet = 0;
            } else if (current.isFinishing() && started.size() > 1) {
                // Back to the screen below, as Android's back stack does.
                started.remove(current.getClass().getName()).pause().stop().destroy();
                ActivityController<? extends Activity> below = null;
                // Finishing entries anywhere in the stack are destroyed and dropped; below ends as
                // the last entry only if that one is not finishing, otherwise null.
                for (Iterator<ActivityController<? extends Activity>> it = started.values().iterator(); it.hasNext(); ) {
                    below = it.next();
                    if (below.get().isFinishing()) {
                        below.destroy();
                        it.remove();
                        below = null;
                    }
                }
                // With no screen left, current stays on the finished activity.
                if (below != null) {
                    current = below.restart().resume().get();
                }
                quiet = 0;
            } else if (show()) {
                quiet = 0;
            }
        }
    }

    private void open(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        // Implicit intents or ones for other packages, such as a page for the device browser, are
        // only printed, not started.
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("\nOpens outside the app: " + intent.getAction() + " " + intent.getData());
            return;
        }
        if (current != null) {
            ActivityController<? extends Activity> controller = started.get(current.getClass().getName());
            // The screen that starts another is told the user leaves it, then paused
            controller.userLeaving().pause().stop();
            if (current.isFinishing()) {
                controller.destroy();
                started.remove(current.getClass().getName());
            }
        }
        ActivityController<? extends Activity> controller = started.get(component.getClassName());
        // getActivityInfo throws for an activity not in the manifest, which stops the run.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
        // An existing instance is reused for singleTask or CLEAR_TOP and gets onNewIntent, as on a
        // device.
        if (controller != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
            // Remove and put move the entry to the end, since put alone keeps an existing key's
            // place.
            started.put(component.getClassName(), started.remove(component.getClassName()));
            controller.newIntent(intent).restart().resume();
        } else {
            if (controller != null) {
                // Otherwise the old instance of the class is destroyed, keeping one per class.
                controller.destroy();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            // setup() runs create, start, post-create, resume and makes the activity visible.
            controller = Robolectric.buildActivity(type, intent).setup();
            started.put(component.getClassName(), controller);
        }
        current = controller.get();
        settle(300);
        show();
    }

    /**
     * Works in 20 ms slices, so 100 gives five: the real sleep lets threads outside the looper,
     * such as HTTP requests, post back, and idleFor runs main-looper tasks due within the same 20
     * ms of its clock.
     */
    private static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Prints the screen's activity, visible texts and dialog, and saves its picture, when changed. */
    private boolean show() throws Exception {
        View decor = current.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        Dialog dialog = dialog();
        View dialogView = dialog != null ? dialog.getWindow().getDecorView() : null;
        StringBuilder dialogTexts = new StringBuilder();
        if (dialogView != null) {
            collect(dialogView, dialogTexts);
        }
        String screen = current.getClass().getSimpleName() + (current.isFinishing() ? " (finishing)" : "")
                + "\ntexts:" + texts + (dialogView != null ? "\ndialog:" + dialogTexts : "");
        if (screen.equals(lastScreen)) {
            return false;
        }
        lastScreen = screen;
        System.out.println("\n== Screen " + (++screens) + ": " + screen);
        Bitmap picture = draw(decor, decor.getWidth(), decor.getHeight());
        if (dialogView != null) {
            // The dialog is drawn at three quarters of the picture's width and centred: a 640-wide
            // picture gives 480, shifted right by 80.
            int width = picture.getWidth() * 3 / 4;
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(picture.getHeight(), View.MeasureSpec.AT_MOST));
            // Measured and laid out here at that size so it draws over the screen at that width
            // whatever its own window did.
            dialogView.layout(0, 0, width, dialogView.getMeasuredHeight());
            Canvas canvas = new Canvas(picture);
            canvas.translate((picture.getWidth() - width) / 2f, (picture.getHeight() - dialogView.getMeasuredHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File folder = new File("target/screens");
        folder.mkdirs();
        // For example "03-SettingsActivity.png"; past 99 the number takes three digits.
        File file = new File(folder, String.format("%02d-%s.png", screens, current.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getPath());
        return true;
    }

    /** The dialog showing over the current screen, if any. */
    private Dialog dialog() {
        // Only the most recently created dialog is checked; it counts only while showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        // Dialog contexts may wrap the activity, such as a theme wrapper, so wrappers are
        // unwrapped until current is reached; a dialog of another activity gives null.
        while (context instanceof ContextWrapper && context != current) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == current ? dialog : null;
    }

    private static Bitmap draw(View view, int width, int height) {
        // Animations are drawn at the window's drawing time, which only a frame of its own sets.
        Object attachInfo = ReflectionHelpers.getField(view, "mAttachInfo");
        // mAttachInfo is null when the view is not attached, and the drawing time is then left as
        // is.
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        // At least 1 by 1, since createBitmap throws for a zero width or height, as before the
        // first layout.
        Bitmap picture = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown() is false when the view or any ancestor is hidden, so that subtree adds no
        // text.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too; empty ones add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof WebView) {
            texts.append(" [page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
