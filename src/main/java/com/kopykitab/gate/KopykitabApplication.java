/*
 * Keeps itself in a static field at startup so other code can reach it, and holds one registered
 * StudyPackageCallback. requestPackages posts the stored customer id to the packages address on a
 * pool thread, writes the JSON array it gets back into the recommendations2 table, and then
 * reports on the main thread. Registration is checked again when the result is delivered, so a
 * screen must register before it requests and remove itself when it goes away.
 */
package com.kopykitab.gate;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.store.data.DbHelper;
import app.store.fragment.StudyStoreFragment;
import app.store.listener.StudyPackageCallback;
import app.store.util.AppUtils;
import app.store.util.PrefsManager;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application: fetches the signed-in customer's study packages from the store server into the
 * local recommendations2 table and tells the registered callback how that went.
 */
public class KopykitabApplication extends Application {
    public static final String PACKAGES_URL = "https://www.store.example/index.php?route=bossthemes/study/packages";

    private static KopykitabApplication instance;
    private StudyPackageCallback packageCallback;

    public static KopykitabApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void setPackageCallback(StudyPackageCallback packageCallback) {
        this.packageCallback = packageCallback;
    }

    /**
     * Lets go of the callback, if it is still the registered one, so a screen that is gone gets no
     * late result.
     */
    public void removePackageCallback(StudyPackageCallback packageCallback) {
        if (this.packageCallback == packageCallback) {
            this.packageCallback = null;
        }
    }

    public void requestPackages() {
        // The callback is captured now so the result can later be compared with whatever is
        // registered at that point. When offline it is told at once, on the calling thread.
        final StudyPackageCallback callback = packageCallback;
        if (!AppUtils.isOnline(this)) {
            callback.onPackagesFailed();
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final String customerId = PrefsManager.getInstance(this).getString("CUSTOMER_ID");
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean stored = false;
                try {
                    // A missing customer id posts an empty form; otherwise the id is URL-encoded,
                    // so "a b" becomes customer_id=a+b.
                    String params = customerId == null ? "" : "customer_id=" + URLEncoder.encode(customerId, "UTF-8");
                    String response = AppUtils.postData(KopykitabApplication.this, PACKAGES_URL, params);
                    // A null response means the POST failed. Unparseable JSON or a failed insert
                    // throws instead, and in each of these cases stored stays false.
                    if (response != null) {
                        storePackages(new JSONArray(response));
                        stored = true;
                    }
                } catch (Exception e) {
                    Log.e("KopykitabApplication", "Packages not loaded", e);
                }
                final boolean loaded = stored;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the main thread. A mismatch means removePackageCallback or
                        // a newer setPackageCallback ran in the meantime, and then neither method
                        // is called.
                        if (callback != packageCallback) {
                            return;
                        }
                        if (loaded) {
                            callback.onPackagesLoaded(true);
                        } else {
                            callback.onPackagesFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces the stored packages with the given ones, one row each, in one transaction.
     */
    private void storePackages(JSONArray packages) throws Exception {
        DbHelper.ensureTable(this, "recommendations2", StudyStoreFragment.RECOMMENDATIONS_TABLE_SQL);
        SQLiteDatabase db = DbHelper.getInstance(this).getWritableDatabase();
        db.beginTransaction();
        try {
            // Old rows are deleted inside the same transaction, so they come back if any insert
            // fails. An empty array leaves the table empty and still counts as loaded.
            db.delete("recommendations2", null, null);
            for (int i = 0; i < packages.length(); i++) {
                JSONObject item = packages.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Every value is stored as a string under the column named by its key, so
                    // {"id": 5} inserts "5" into column id. A key with no matching column makes
                    // insertOrThrow throw.
                    values.put(key, item.getString(key));
                }
                db.insertOrThrow("recommendations2", null, values);
            }
            // Without this call, endTransaction rolls back everything done since beginTransaction.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
