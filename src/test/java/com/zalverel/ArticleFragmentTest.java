/*
 * Runs ArticleActivity with post 1 against the site TestSite provides and checks the article
 * fragment. The tests cover the page loaded with an inserted style tag, reads and writes of the
 * post store, a reload on the "updated-auth-state" broadcast, retry after failure, restarting a
 * load after pause, a reload finishing after the screen closed, and ad visibility against
 * purchases. Helpers poll the main looper until the web view's last loadDataWithBaseURL has the
 * expected base URL.
 */
package com.zalverel;

import android.content.*;
import android.os.*;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.billingclient.api.*;
import com.google.gson.Gson;
import com.ml.Montparnasse.R;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.fragment.ArticleFragment;
import com.zalverel.object.Post;
import com.zalverel.tools.*;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.views.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

import java.util.*;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentTest {
    private ActivityController<ArticleActivity> controller;
    private String root;
    private String postUrl;

    @Before
    public void setUp() throws Exception {
        // Resets billing and caches the default config, so each test starts from the same state.
        BillingClient.reset();
        TestSite.cache(TestSite.config());
        root = TestSite.root();
        // The base URL under which the site's copy of post 1 is expected to load.
        postUrl = root + "/2026/12/montparnasse-at-night/";
    }

    @After
    public void tearDown() {
        // Unregisters the fragment's receiver from the process-wide broadcast manager.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void loadsThePostFromTheSiteIntoTheArticleView() throws Exception {
        launch();
        LoadDataWithBaseURL load = awaitLoad(postUrl);
        String content = DatabaseFunctions.getPost(1).getContent();
        int headEnd = content.indexOf("</head>");
        String style = "<style>body.mb_body { font-size: 16px; }</style>";
        // A 16px font-size style is inserted just before </head>, and the rest is left as is. For
        // example, "<head></head>" becomes "<head><style>…</style></head>".
        assertEquals(content.substring(0, headEnd) + style + content.substring(headEnd), load.data);
        assertTrue(content.contains("<h1>Montparnasse at night</h1>"));
        // The first display counts as one open of the post.
        assertEquals(1, DatabaseFunctions.getPostOpenCount(1));
        // The fragment registers its own script bridge under the name jsInterface.
        assertTrue(shadowOf(webView()).getJavascriptInterface("jsInterface") instanceof ArticleJavascriptInterface);
        assertEquals(View.VISIBLE, view(R.id.article_img).getVisibility());
        // No ad place has reported a load, so all three stay hidden.
        assertEquals("---", ads());
    }

    @Test
    public void storedPostShowsWithoutTheSiteAndAuthChangeReloadsIt() throws Exception {
        // A stored page with no head section.
        DatabaseFunctions.savePost(new Gson().fromJson("{\"id\":1,\"url\":\"http://old.test/p/\","
                + "\"content\":\"<body>old</body>\"}", Post.class));
        // Nothing answers on localhost port 1, so only the stored copy can be shown.
        setRoot("http://localhost:1");
        launch();
        // The stored post loads under its own URL, even though it has no head for the style.
        assertTrue(awaitLoad("http://old.test/p/").data.contains("<body>old</body>"));

        setRoot(root);
        // The broadcast makes the fragment fetch the post again. The site's copy replaces the
        // stored one and counts a second open.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("updated-auth-state"));
        assertTrue(awaitLoad(postUrl).data.contains("Montparnasse at night"));
        assertTrue(DatabaseFunctions.getPost(1).getContent().contains("Montparnasse at night"));
        assertEquals(2, DatabaseFunctions.getPostOpenCount(1));
    }

    @Test
    public void retryLoadsThePostOnceTheSiteAnswers() throws Exception {
        setRoot("http://localhost:1");
        ArticleFragment fragment = launch();
        // Neither the store nor the site has the post: both loads fail and nothing is shown.
        assertTrue(waitFor(() -> {
            // Read by reflection. FINISHED means the store read and the site fetch have both
            // ended.
            AsyncTask<?, ?, ?> task = getField(fragment, "loadPostTask");
            return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
        }));
        assertNull(shadowOf(webView()).getLastLoadDataWithBaseURL());
        // A sign-in change before any post has loaded.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("updated-auth-state"));
        // Runs the receiver, which must cope with there being no post yet.
        shadowOf(Looper.getMainLooper()).idle();

        setRoot(root);
        View retry = view(R.id.btn_retry_connection);
        // With no post shown, the first retry has the fragment load post 1 again, now from the
        // reachable root.
        retry.performClick();
        awaitLoad(postUrl);
        assertEquals(View.GONE, view(R.id.layout_error).getVisibility());
        // Once a post is shown, retry only reloads the web view, so exactly one reload is counted.
        retry.performClick();
        assertEquals(1, shadowOf(webView()).getReloadInvocations());
    }

    @Test
    public void loadStoppedByLeavingStartsAgainOnReturn() throws Exception {
        ArticleFragment fragment = launch();
        // Pauses once the load task exists. The pause stops the load and the resume starts it
        // again, so the post still arrives.
        assertTrue(waitFor(() -> getField(fragment, "loadPostTask") != null));
        controller.pause().resume();
        awaitLoad(postUrl);
    }

    @Test
    public void reloadEndingAfterTheScreenClosedIsDropped() throws Exception {
        launch();
        awaitLoad(postUrl);
        // With the store cleared, the broadcast starts a fresh fetch that is still running when
        // the screen closes.
        DatabaseFunctions.clearPostsFromDb(controller.get());
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("updated-auth-state"));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the controller a second time.
        controller = null;
        // The fetch still stores the post in the background. The sleep and idle then deliver its
        // result on the main thread after destroy, where it must be dropped without throwing.
        assertTrue(waitFor(() -> DatabaseFunctions.getPost(1) != null));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adsShowOnceLoadedAndNotForSubscribers() throws Exception {
        ArticleFragment fragment = launch();
        // The phone banner id is expected under this test configuration.
        assertEquals("phone-banner", getField(fragment, "bannerId"));
        // The ad stand-in never fills: report loads as it would. A finished load queries purchases.
        ((AdPlace) getField(fragment, "mTopNativeAd")).setLoadStatus(AdPlace.LoadStatus.SUCCESS);
        ((AdPlace) getField(fragment, "mBannerAd")).setLoadStatus(AdPlace.LoadStatus.SUCCESS);
        // Top and banner show. The bottom place never reported a load and stays hidden.
        assertEquals("V-V", ads());
        fragment.onPurchasesUpdated(Arrays.asList(purchase("other.product")));
        // A purchase of another product leaves the ads shown.
        assertEquals("V-V", ads());
        fragment.onPurchasesUpdated(Arrays.asList(purchase(AuthorizeFunctions.getPurchaseId())));
        // A purchase of the app's own purchase id hides all three places.
        assertEquals("---", ads());

        AuthorizeFunctions.setSubscriptionStatus(true);
        // With subscription status set, even an empty purchase list keeps them hidden.
        fragment.onPurchasesUpdated(new ArrayList<>());
        assertEquals("---", ads());
    }

    private ArticleFragment launch() {
        controller = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra(ArticleActivity.EXTRA_POST_ID, 1)).setup();
        // The fragment is looked up in the activity's fragment_container.
        return (ArticleFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void setRoot(String url) {
        // commit() writes synchronously, so the next SettingsUtils.getRootUrl call sees the new
        // root.
        TestSite.prefs().edit().putString("root_url", url).commit();
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private MLWebView webView() {
        return ((MLWebViewWithLoading) view(R.id.txt_descr_art)).getWebView();
    }

    // Top, bottom and banner ad places: V shown, - hidden.
    private String ads() {
        String shown = "";
        for (int id : new int[]{R.id.top_ad, R.id.bottom_ad, R.id.bottom_ad_banner}) {
            shown += view(id).getVisibility() == View.VISIBLE ? "V" : "-";
        }
        return shown;
    }

    /**
     * Waits for this exact base URL, so an earlier load under another URL is not mistaken for it.
     */
    private LoadDataWithBaseURL awaitLoad(String baseUrl) throws Exception {
        assertTrue(waitFor(() -> {
            LoadDataWithBaseURL load = shadowOf(webView()).getLastLoadDataWithBaseURL();
            return load != null && load.baseUrl.equals(baseUrl);
        }));
        return shadowOf(webView()).getLastLoadDataWithBaseURL();
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 × 20 ms, about 10 seconds, idling the main looper each time so posted
        // results run. The final check is returned, so a condition that becomes true on the last
        // pass still counts.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private static Purchase purchase(String sku) throws Exception {
        // A Purchase built from JSON that holds only productId, with an empty signature.
        return new Purchase("{\"productId\":\"" + sku + "\"}", "");
    }
}
