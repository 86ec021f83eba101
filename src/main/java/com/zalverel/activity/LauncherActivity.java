/*
 * Picks the first screen. When Config is not loaded, it runs CommonFunctions.getSettings on a
 * background thread and then continues on the UI thread. start() shows the welcome screen for a
 * result if it was never confirmed and has a URL; otherwise it opens WebActivity on the root URL,
 * with history shown.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalverel.config.Config;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;

/**
 * The start: gets the config when none is cached, shows the welcome screen until it is confirmed,
 * then opens the site's home page.
 */
public class LauncherActivity extends BaseFragmentActivity {
    /**
     * Request code matched in onActivityResult to recognise the welcome screen's result.
     */
    private static final int WELCOME_SCREEN_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.isLoaded()) {
            start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CommonFunctions.getSettings(getApplicationContext());
                    // start() starts activities, so it is posted back to the main thread once the
                    // settings work is done.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            start();
                        }
                    });
                }
            }).start();
        }
    }

    private void start() {
        if (!new MySharedPreferences(this).getPreferenceWelcomeScreenPressed()
                && !Config.instance().getWelcomeScreenUrl().isEmpty()) {
            Intent intent = new Intent(this, WelcomeScreenActivity.class);
            intent.putExtra(WelcomeScreenActivity.WELCOME_SCREEN_URL_EXTRA, Config.instance().getWelcomeScreenUrl());
            startActivityForResult(intent, WELCOME_SCREEN_REQUEST);
        } else {
            openHome();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result leads on; any other result, such as Back, leaves this activity showing
        // with nothing opened.
        if (requestCode == WELCOME_SCREEN_REQUEST && resultCode == Activity.RESULT_OK) {
            openHome();
        }
    }

    private void openHome() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, SettingsUtils.getRootUrl());
        intent.putExtra(WebActivity.EXTRA_SHOW_HISTORY, true);
        startActivity(intent);
        // finish() removes the launcher, so Back from the home page does not return to this
        // screen.
        finish();
    }
}
