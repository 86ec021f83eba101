/*
 * Drives LauncherActivity through its start-up choices. With only a root URL set, it downloads the
 * config, stores it and opens WebActivity on that root. With a cached config whose welcome screen
 * is unconfirmed, it opens WelcomeScreenActivity first and goes on only after an OK result. The
 * helper next polls for the started activity because the download finishes off the main looper.
 */
package com.zalverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalverel.activity.LauncherActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.activity.WelcomeScreenActivity;
import com.zalverel.tools.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Runs queued main-looper tasks up to 100 times with 100 ms pauses, about ten seconds in all.
     * If no activity starts, intent stays null and the check below fails.
     */
    private static Intent next(Activity activity, Class<?> expected) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) Thread.sleep(100);
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void downloadsTheConfigThenOpensTheHomePage() throws Exception {
        String root = TestSite.use();
        // Marking the welcome screen as pressed lets the launcher go straight to the home page.
        new MySharedPreferences(RuntimeEnvironment.getApplication()).setPreferenceWelcomeScreenPressed();
        Activity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Intent home = next(launcher, WebActivity.class);
        assertEquals(root, home.getStringExtra(WebActivity.EXTRA_URL));
        // The downloaded text is stored verbatim under "config" and matches the file with its root
        // resolved.
        assertEquals(TestSite.config().toString(), TestSite.prefs().getString("config", null));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void unconfirmedWelcomeScreenComesFirst() throws Exception {
        TestSite.cache(TestSite.config());
        Activity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Intent welcome = next(launcher, WelcomeScreenActivity.class);
        assertEquals(TestSite.root() + "/welcome/", welcome.getStringExtra("welcome_screen_url"));
        // A cancelled result starts nothing; only RESULT_OK leads on to WebActivity.
        shadowOf(launcher).receiveResult(welcome, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(launcher).receiveResult(welcome, Activity.RESULT_OK, new Intent());
        next(launcher, WebActivity.class);
    }
}
