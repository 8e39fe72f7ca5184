package app.store;

import android.app.Activity;
import android.content.Intent;

import com.kopykitab.gate.activity.LibraryActivity;
import com.kopykitab.gate.activity.StoreActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's host, not a test: runs the app under Robolectric against the stand-in store
 * server and prints what the screen shows. Options: --customer ID (c1 when left out), --store to
 * start StoreActivity instead of the launcher activity, --recommended for the launcher's
 * recommended mode.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            System.setProperty("launcher" + args[i].substring(1), args[i].equals("--customer") ? args[++i] : "true");
        }
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Screen.signIn(System.getProperty("launcher-customer", "c1"));
        boolean store = System.getProperty("launcher-store") != null;
        Activity activity = Screen.start(LibraryActivity.class, new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class)
                .putExtra(LibraryActivity.EXTRA_RECOMMENDED, System.getProperty("launcher-recommended") != null));
        Screen.waitFor(Screen.after(3000));
        if (store) {
            // The store page shows the packages that the launcher activity stored.
            activity = Screen.start(StoreActivity.class, null);
            Screen.waitFor(Screen.after(3000));
        }
        System.out.println(Screen.text(activity.getWindow().getDecorView()));
    }
}
