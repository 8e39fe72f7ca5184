package com.kopykitab.gate.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.store.fragment.StudyPackageFragment;

/**
 * The launcher: shows the customer's study packages, or only the recommended one when started
 * with {@link #EXTRA_RECOMMENDED} set.
 */
public class LibraryActivity extends AppCompatActivity {
    public static final String EXTRA_RECOMMENDED = "recommended";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so it is added only on first
        // start.
        if (savedInstanceState == null) {
            boolean recommended = getIntent().getBooleanExtra(EXTRA_RECOMMENDED, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new StudyPackageFragment(recommended))
                    .commit();
        }
    }
}
