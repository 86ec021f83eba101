/*
 * Checks how ArticleJavascriptInterface.fillImageArray turns the image lists a page passes into
 * the image list and start position given to ImagePagerActivity. The cases are: full-size images
 * replacing sized variants, duplicates and SVGs being dropped, linked pages loading instead of the
 * pager, and featured images coming first. The bridge is called from a worker thread, as page
 * script would call it, and the started intent is read from a plain host activity.
 */
package com.zalverel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.ml.Montparnasse.R;
import com.zalverel.activity.*;
import com.zalverel.object.Image;
import com.zalverel.tools.ArticleJavascriptInterface;
import com.zalverel.views.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleImagesTest {
    private ActivityController<ArticleActivity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSite.cache(TestSite.config());
        // A plain Activity hosts the bridge, so getNextStartedActivity shows exactly what the
        // bridge started.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void tappedArticleImageOpensThePagerAtIt() throws Exception {
        controller = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra(ArticleActivity.EXTRA_POST_ID, 1)).setup();
        MLWebView web = ((MLWebViewWithLoading) controller.get().findViewById(R.id.txt_descr_art)).getWebView();
        // Waits up to 500 × 20 ms for the fragment to register jsInterface on its web view.
        for (int i = 0; i < 500 && shadowOf(web).getJavascriptInterface("jsInterface") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String img = TestSite.root() + "/images/";
        // The page script passes links (or sources), sources and the tapped URL.
        Intent pager = call((ArticleJavascriptInterface) shadowOf(web).getJavascriptInterface("jsInterface"),
                img + "tower.jpg", img + "tower-300x200.jpg", img + "tower-300x200.jpg");
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // Expects two images, the 1024x683 size first, with the pager starting at 0 for the tapped
        // 300x200 source.
        assertEquals(img + "tower-1024x683.jpg," + img + "tower.jpg @0", opened(pager));
    }

    @Test
    public void samePathKeptOnceSizeSuffixIgnoredSvgDropped() throws Exception {
        Intent pager = call(js(null), u("logo.svg", "a.jpg", "b.jpg") + ",http://cdn.test/img/a.jpg?ver=2",
                u("logo.svg", "a-300x200.jpg", "b-150x150.jpg") + ",http://cdn.test/img/a-300x200.jpg", u("b-150x150.jpg"));
        // The cdn.test copy of a.jpg has another host and a query but the same path, so it is
        // dropped. logo.svg is dropped too. Tapping b-150x150 matches b.jpg, which is at index 1.
        assertEquals(u("a.jpg", "b.jpg") + " @1", opened(pager));
    }

    @Test
    public void imageLinkedToAPageLoadsThatPageWhenLinksAreFollowed() throws Exception {
        MLWebView web = new MLWebView(activity);
        String values = u("a.jpg") + ",http://site.test/gallery/", matches = u("a.jpg", "c.jpg");
        // c.jpg has the page link as its value. Tapping it loads that page in the web view and
        // starts no activity.
        assertNull(call(new ArticleJavascriptInterface(activity, null, web), values, matches, u("c.jpg")));
        assertEquals("http://site.test/gallery/", shadowOf(web).getLastLoadedUrl());

        // With follow_image_links false, the link is not loaded and c.jpg's own source takes its
        // place in the pager.
        TestSite.cache(TestSite.config().put("follow_image_links", false));
        web = new MLWebView(activity);
        Intent pager = call(new ArticleJavascriptInterface(activity, null, web), values, matches, u("c.jpg"));
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(u("a.jpg", "c.jpg") + " @1", opened(pager));
    }

    @Test
    public void featuredImagesComeFirstAndThePagerStartsAtTheTappedOne() throws Exception {
        List<Image> featured = Arrays.asList(new Gson().fromJson(("[{'full':{'url':'" + u("f1.jpg") + "'}},{'full':{'url':'"
                + u("f2.jpg") + "'},'medium':{'url':'" + u("f2-300x200.jpg") + "'}}]").replace('\'', '"'), Image[].class));
        String values = u("f2.jpg", "c.jpg"), matches = u("f2-300x200.jpg", "c.jpg");
        Intent pager = call(js(featured), values, matches, u("f2-300x200.jpg"));
        // f1 and f2 come first. The f2.jpg in values is a duplicate and is dropped. Tapping f2's
        // medium size finds f2 at index 1.
        assertEquals(u("f1.jpg", "f2.jpg", "c.jpg") + " @1", opened(pager));
        ViewPager view = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get().findViewById(R.id.pager);
        // The pager activity itself opens at the passed position and shows all three images.
        assertEquals(1, view.getCurrentItem());
        assertEquals(3, view.getAdapter().getCount());

        TestSite.cache(TestSite.config().put("featured_images_show", false));
        pager = call(js(featured), values, matches, u("f2-300x200.jpg"));
        // With featured_images_show false, only the page's values are used, and the tapped f2 is
        // first, so the pager starts at 0.
        assertEquals(values + " @0", opened(pager));
    }

    private ArticleJavascriptInterface js(List<Image> featured) {
        return new ArticleJavascriptInterface(activity, featured, new MLWebView(activity));
    }

    /** Calls the bridge from another thread, as page script does; returns the activity it started. */
    private Intent call(ArticleJavascriptInterface js, String values, String matches, String url) throws Exception {
        Thread page = new Thread(() -> js.fillImageArray(values, matches, url));
        page.start();
        // join waits for the bridge call to return. The idle that follows runs any work the call
        // posted to the main thread.
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The named images of a made-up site, comma-joined as the page passes them. */
    private static String u(String... names) {
        return "http://site.test/img/" + String.join(",http://site.test/img/", names);
    }

    /** The images the pager was given and its start position. */
    private static String opened(Intent pager) {
        // The position reads -1 when the intent has no position extra.
        return String.join(",", pager.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGES))
                + " @" + pager.getIntExtra(ImagePagerActivity.EXTRA_POSITION, -1);
    }
}
