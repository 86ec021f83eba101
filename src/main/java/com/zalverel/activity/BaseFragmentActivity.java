package com.zalverel.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseFragmentActivity extends AppCompatActivity {
}
