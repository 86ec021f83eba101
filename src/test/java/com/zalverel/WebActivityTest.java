/*
 * Checks WebActivity opened with URL, title and show-history extras. The WebFragment in
 * R.id.fragment_container loads the URL with an x-ml-platform header. The toolbar shows the title,
 * and its back and forward items follow the web view's history. The "updated-oauth-state"
 * broadcast closes the activity only when the login type is piano. open() idles the main looper so
 * that posted work finishes before the assertions.
 */
package com.zalverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.ml.Montparnasse.R;
import com.zalverel.activity.WebActivity;
import com.zalverel.fragment.WebFragment;
import com.zalverel.views.MLWebView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static WebActivity open(String url) {
        Intent intent = new Intent().putExtra(WebActivity.EXTRA_URL, url)
                .putExtra(WebActivity.EXTRA_TITLE, "Guides").putExtra(WebActivity.EXTRA_SHOW_HISTORY, true);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sends the broadcast and runs it through the main looper, then reports whether the activity
     * began finishing.
     */
    private static boolean closedBySignIn(WebActivity activity) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("updated-oauth-state"));
        shadowOf(Looper.getMainLooper()).idle();
        return activity.isFinishing();
    }

    @Test
    public void loadsThePageWithTitleAndHistoryMenu() throws Exception {
        TestSite.cache(TestSite.config());
        String url = TestSite.root();
        WebActivity activity = open(url);
        MLWebView webView = ((WebFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getWebView();
        ShadowWebView web = shadowOf(webView);
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals("Android", web.getLastAdditionalHttpHeaders().get("x-ml-platform"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ArrayList<View> titles = new ArrayList<>();
        toolbar.findViewsWithText(titles, "Guides", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());

        Menu menu = toolbar.getMenu();
        // A fresh page has no history, so both navigation items start disabled.
        assertFalse(menu.findItem(R.id.action_back).isEnabled());
        assertFalse(menu.findItem(R.id.action_forward).isEnabled());
        // Two history entries followed by a commit refresh the menu. Back becomes enabled at "b",
        // and forward stays disabled because nothing lies after it.
        web.pushEntryToHistory("a");
        web.pushEntryToHistory("b");
        web.getWebViewClient().onPageCommitVisible(webView, "b");
        assertTrue(menu.findItem(R.id.action_back).isEnabled());
        assertFalse(menu.findItem(R.id.action_forward).isEnabled());
        // With the site's own login type, the broadcast leaves the activity open.
        assertFalse(closedBySignIn(activity));
    }

    @Test
    public void recreationKeepsOnePage() throws Exception {
        TestSite.cache(TestSite.config());
        // After recreate() destroys and rebuilds the activity, exactly one fragment remains, not
        // the restored one plus a new one.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra(WebActivity.EXTRA_URL, TestSite.root())).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void signInStateChangeClosesPianoPages() throws Exception {
        // The lowercase "piano" login type is accepted and makes the broadcast close the page.
        TestSite.cache(TestSite.config().put("login_settings", new JSONObject().put("type", "piano")));
        assertTrue(closedBySignIn(open(TestSite.root())));
    }
}
