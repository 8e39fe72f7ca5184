package app.store.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. CUSTOMER_ID holds the signed-in customer; signing in is outside this code.
 */
public class PrefsManager {
    public static final String PREFS_NAME = "app_prefs";

    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance(Context context) {
        // A new wrapper each call. The preferences file itself is shared.
        return new PrefsManager(context);
    }

    public String getString(String key) {
        // Null when the key was never stored.
        return prefs.getString(key, null);
    }
}
