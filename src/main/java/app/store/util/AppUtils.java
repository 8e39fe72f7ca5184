/*
 * Static helpers shared by the store screens: a connectivity check, a no-connection toast, a
 * log-only event recorder, a lazily set up image loader, a blocking form POST, and launchers for
 * the store and the in-app web page. postData blocks on the network, so callers run it on a
 * background executor, as the application and the store screen do.
 */
package app.store.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.kopykitab.gate.activity.StoreActivity;
import com.kopykitab.gate.activity.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, and so does a network that is
        // present but not yet connected.
        return info != null && info.isConnected();
    }

    public static void showNoConnection(Context context) {
        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stands in for the analytics service: the event goes to the log under the tag "Analytics".
     */
    public static void logEvent(String event, String tag, String customerId) {
        Log.i("Analytics", event + " " + tag + " " + customerId);
    }

    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton. It is set up once, with default options and the
        // application context, so later calls with any context return the same instance.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }

    /**
     * Posts params as a form to url; the response body, or null when the request fails.
     */
    public static String postData(Context context, String url, String params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 15 seconds before an IOException, which
            // ends in a null result.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.getBytes("UTF-8"));
            }
            // Any status other than 200, such as 404 or 500, returns null without reading the
            // body; the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop. A 20000-byte body
                // arrives in chunks of up to 8192 bytes, for example 8192, 8192 and 3616.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("AppUtils", "POST " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void openStore(Context context) {
        context.startActivity(new Intent(context, StoreActivity.class));
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("web_url", url));
    }
}
