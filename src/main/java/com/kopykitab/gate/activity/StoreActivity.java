/*
 * Starts a background task that posts the stored customer id to the store address and parses the
 * reply as a JSON object. On the main thread it then hands that object to a new
 * StudyStoreFragment, or shows the no-connection toast when the reply is missing or malformed.
 */
package com.kopykitab.gate.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.store.fragment.StudyStoreFragment;
import app.store.util.AppUtils;
import app.store.util.PrefsManager;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The study store: fetches the store page from the store server and shows it in
 * StudyStoreFragment, which hides the action bar while the page is scrolled down.
 */
public class StoreActivity extends AppCompatActivity {
    public static final String STORE_URL = "https://www.store.example/index.php?route=bossthemes/study/store";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppUtils.isOnline(this)) {
            AppUtils.showNoConnection(this);
            // When offline, only a toast shows and no task starts, so the screen stays empty.
            return;
        }
        new StorePageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                PrefsManager.getInstance(this).getString("CUSTOMER_ID"));
    }

    public void onContentScrolledDown() {
        getSupportActionBar().hide();
    }

    public void onContentScrolledUp() {
        getSupportActionBar().show();
    }

    private class StorePageTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... customerId) {
            try {
                String params = customerId[0] == null ? "" : "customer_id=" + URLEncoder.encode(customerId[0], "UTF-8");
                // A failed POST gives null, which makes the JSONObject constructor throw. That
                // case and malformed JSON both end in a null result.
                return new JSONObject(AppUtils.postData(StoreActivity.this, STORE_URL, params));
            } catch (Exception e) {
                Log.e("StoreActivity", "Store page not loaded", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            if (data == null) {
                AppUtils.showNoConnection(StoreActivity.this);
            } else if (!isFinishing()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new StudyStoreFragment(StoreActivity.this, data))
                        .commitAllowingStateLoss();
            }
        }
    }
}
