package app.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.store.util.PrefsManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives the app as a person would, for the tests and the launcher: signs a customer in, starts an
 * activity, lets the background work against the stand-in server finish, and reads the screen.
 */
public class Screen {

    /**
     * Stands in for signing in: CUSTOMER_ID in the app's preferences.
     */
    public static void signIn(String customerId) {
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefsManager.PREFS_NAME, 0)
                .edit().putString("CUSTOMER_ID", customerId).commit();
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Runs the main looper, letting delayed work come due, until done holds.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static BooleanSupplier after(long millis) {
        long end = System.currentTimeMillis() + millis;
        return () -> System.currentTimeMillis() > end;
    }

    /**
     * The next activity that the app starts, once it starts one.
     */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void goOffline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * How many times the app logged event (with its tag, where given) to the analytics stand-in.
     */
    public static long logged(String event) {
        return ShadowLog.getLogsForTag("Analytics").stream().filter(item -> (item.msg + " ").startsWith(event + " ")).count();
    }

    /**
     * Each shown view with its id and its text, one a line, indented by depth.
     */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        print(view, "", out);
        return out.toString();
    }

    private static void print(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
