package com.zalverel.tools;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.ml.Montparnasse.R;
import com.zalverel.TestSite;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.HashMap;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsTest {
    static String closedPortUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort();
        }
    }

    @Test
    public void getSettingsStoresTheDownloadAndKeepsItWhenOneFails() throws Exception {
        Context context = BaseApplication.getContext();
        TestSite.use();
        CommonFunctions.getSettings(context);
        assertTrue(TestSite.prefs().getLong("settings_update_time", 0) > 0);
        assertEquals(TestSite.config().toString(), TestSite.prefs().getString("config", ""));
        assertEquals("UA-000000-1", Config.instance().getGoogleTrackingId());

        TestSite.prefs().edit().putString("root_url", closedPortUrl()).commit();
        CommonFunctions.getSettings(context);
        assertEquals(TestSite.config().toString(), TestSite.prefs().getString("config", ""));
        // The site answers 404 with a JSON error body.
        TestSite.prefs().edit().putString("root_url", TestSite.root() + "/missing").commit();
        CommonFunctions.getSettings(context);
        assertEquals(TestSite.config().toString(), TestSite.prefs().getString("config", ""));
    }

    @Test
    public void getJsonMessageFromUrlSendsTheValidationHeader() throws Exception {
        String root = TestSite.use();
        TestSite.cache(TestSite.config());
        assertEquals("signed out", CommonFunctions.getJsonMessageFromUrl(root + "/api/me"));
        String page = CommonFunctions.readStream(new java.net.URL(root + "/piano/login").openStream());
        AuthorizeFunctions.setAuthorizationHeader(page.replaceAll("(?s).*token=([^\"]+)\".*", "$1"));
        assertEquals("signed in", CommonFunctions.getJsonMessageFromUrl(root + "/api/me"));
        // Not JSON, no "message", no server.
        assertNull(CommonFunctions.getJsonMessageFromUrl(root + "/"));
        assertNull(CommonFunctions.getJsonMessageFromUrl(root + "/api/posts/1"));
        assertNull(CommonFunctions.getJsonMessageFromUrl(closedPortUrl() + "/api/me"));
    }

    @Test
    public void siteHelperRules() throws Exception {
        assertEquals(123, CommonFunctions.getID("post-123"));
        assertTrue(CommonFunctions.hasImageSuffix("http://s/a/Photo.JPG"));
        assertTrue(CommonFunctions.hasImageSuffix("http://s/p.png?v=2"));
        assertFalse(CommonFunctions.hasImageSuffix("http://s/p?f=q.png&x=1"));
        assertFalse(CommonFunctions.hasImageSuffix("http://s/page/"));
        assertTrue(CommonFunctions.hasPdfSuffix("http://s/a.PDF"));
        assertTrue(CommonFunctions.hasInternet(BaseApplication.getContext()));

        TestSite.use();
        CommonFunctions.resetPostsPerSession();
        CommonFunctions.addPostsPerSession();
        CommonFunctions.addPostsPerSession();
        assertEquals(Integer.valueOf(2), CommonFunctions.getPostsPerSession());

        HashMap<String, String> params = new HashMap<>();
        params.put("q", "a b&c");
        assertEquals("q=a+b%26c", CommonFunctions.getDataString(params));
        assertEquals("ab", CommonFunctions.readStream(new ByteArrayInputStream("a\nb\n".getBytes())));
    }

    @Test
    public void categoryFilterMatchesIdsAndSlugs() {
        Category news = new Gson().fromJson("{\"id\":5,\"slug\":\"news\"}", Category.class);
        Category sport = new Gson().fromJson("{\"id\":6,\"slug\":\"sport\"}", Category.class);
        Context all = BaseApplication.getContext();
        assertFalse(CommonFunctions.isCategoryFilterSet(all));
        assertTrue(CommonFunctions.isCategoryInFilter(all, sport));

        Context filtered = withCategoryFilter("7, news");
        assertTrue(CommonFunctions.isCategoryFilterSet(filtered));
        assertTrue(CommonFunctions.isCategoryInFilter(filtered, news));
        assertFalse(CommonFunctions.isCategoryInFilter(filtered, sport));
        assertTrue(CommonFunctions.isCategoryInFilter(withCategoryFilter("6"), sport));
    }

    private static Context withCategoryFilter(final String filter) {
        final Resources base = BaseApplication.getContext().getResources();
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.category_filter ? filter : base.getString(id);
            }
        };
        return new ContextWrapper(BaseApplication.getContext()) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
