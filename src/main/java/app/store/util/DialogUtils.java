/*
 * Shows message in an alert dialog whose single OK button only dismisses it.
 */
package app.store.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

    public static void showMessage(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
