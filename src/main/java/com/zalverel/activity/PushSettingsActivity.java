/*
 * Sets up the shared toolbar-and-container layout and adds a PushSettingsFragment with a plain,
 * asynchronous commit, as nothing here calls the fragment afterwards.
 */
package com.zalverel.activity;

import android.os.Bundle;

import com.ml.Montparnasse.R;
import com.zalverel.fragment.PushSettingsFragment;

/**
 * Hosts the push settings screen.
 */
public class PushSettingsActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_link);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new PushSettingsFragment()).commit();
    }
}
