/*
 * Checks WelcomeScreenActivity, which loads the URL from the "welcome_screen_url" extra into
 * R.id.webview. The page's confirm button reaches the activity through the "mlConfirmButton"
 * JavaScript interface. Confirming records the press, applies the stored push choice to OneSignal
 * and finishes with RESULT_OK and status "OK". Other tests cover the retry overlay when offline,
 * back navigation through web history, and the exception on a missing URL.
 */
package com.zalverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.ml.Montparnasse.R;
import com.onesignal.OneSignal;
import com.zalverel.activity.WelcomeScreenActivity;
import com.zalverel.tools.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenActivityTest {
    private static final String URL = "http://localhost/welcome/";

    private static Activity open(String url) {
        Intent intent = new Intent().putExtra("welcome_screen_url", url);
        return Robolectric.buildActivity(WelcomeScreenActivity.class, intent).setup().get();
    }

    @Test
    public void confirmingReturnsOk() throws Exception {
        // OneSignal starts subscribed while the stored push preference is off. Once confirmed,
        // OneSignal is unsubscribed, so confirming applies the stored choice.
        OneSignal.setSubscription(true);
        MySharedPreferences preferences = new MySharedPreferences(RuntimeEnvironment.getApplication());
        preferences.setPreferencesPush(false);
        Activity welcome = open(URL);
        ShadowWebView web = shadowOf((WebView) welcome.findViewById(R.id.webview));
        assertEquals(URL, web.getLastLoadedUrl());
        Object bridge = web.getJavascriptInterface("mlConfirmButton");
        // The bridge is reached only as the registered object, so performClick is found and called
        // by reflection. setAccessible lets the call through even if the declaring class is not
        // public.
        java.lang.reflect.Method click = bridge.getClass().getMethod("performClick");
        click.setAccessible(true);
        click.invoke(bridge);
        assertTrue(preferences.getPreferenceWelcomeScreenPressed());
        assertFalse(OneSignal.isSubscribed());
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        assertEquals("OK", shadowOf(welcome).getResultIntent().getStringExtra("status"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void offlineShowsRetryOverlay() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is kept so that it can be restored later in the test.
        var network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity welcome = open(URL);
        WebView webView = welcome.findViewById(R.id.webview);
        View error = welcome.findViewById(R.id.layout_error);
        View retry = error.findViewById(R.id.btn_retry_connection);
        assertEquals(View.VISIBLE, error.getVisibility());
        // A retry while still offline shows the internet error toast and leaves the overlay
        // visible.
        retry.performClick();
        assertEquals(welcome.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, error.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Loading about:blank first means the last loaded URL matches the welcome URL again only
        // if the retry reloads it.
        webView.loadUrl("about:blank");
        retry.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backWalksHistoryThenKeepsTheScreen() {
        Activity welcome = open(URL);
        ShadowWebView web = shadowOf((WebView) welcome.findViewById(R.id.webview));
        // With history present, back calls goBack once. Without history, back leaves the screen
        // open.
        web.setCanGoBack(true);
        welcome.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        welcome.onBackPressed();
        assertFalse(welcome.isFinishing());
    }

    /**
     * A null URL makes setup throw a RuntimeException.
     */
    @Test(expected = RuntimeException.class)
    public void missingUrlThrows() {
        open(null);
    }
}
