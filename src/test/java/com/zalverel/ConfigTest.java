/*
 * Checks how Config turns a cached JSON site config into typed settings. Each test hands a JSON
 * object to TestSite.cache, which clears the parsed singleton and stores the text under the
 * "config" preference. It then reads values back through Config and the group singletons such as
 * PostSettings, AdSettings and LoginSettings. Those singletons are read only after cache returns,
 * so they reflect the config that was just parsed. The tests cover the full site file, a nearly
 * empty config that falls back to defaults, values of unexpected JSON types, and the items built
 * for each bottom navigation tab.
 */
package com.zalverel;

import com.zalverel.config.AdSettings;
import com.zalverel.config.AppSettings;
import com.zalverel.config.CommentsSettings;
import com.zalverel.config.Config;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.PostSettings;
import com.zalverel.config.SubscriptionSettings;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.model.Tab;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.config.type.AdPosition;
import com.zalverel.config.type.CommentsSystem;
import com.zalverel.config.type.ListFormat;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.LoginType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.config.type.TabType;
import com.zalverel.utils.SettingsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * The Robolectric runner gives SharedPreferences and the other Android classes a working
 * implementation on the JVM, and Config's cache lookup needs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    @Test
    public void nothingCachedGivesNoConfig() throws Exception {
        // use() clears the parsed instance and sets the root URL, but this test stores no config
        // text, so Config.instance() has nothing to parse and returns null.
        TestSite.use();
        assertNull(Config.instance());
        assertFalse(Config.isLoaded());
    }

    @Test
    public void parsesEveryGroupOfTheSiteConfig() throws Exception {
        // The config is the file stubs/site/api/config with every ${root} replaced, and cache
        // returns it already parsed.
        Config config = TestSite.cache(TestSite.config());
        assertEquals("UA-000000-1", config.getGoogleTrackingId());
        // The welcome URL carries the server root, which shows the ${root} substitution happened
        // before parsing.
        assertEquals(TestSite.root() + "/welcome/", config.getWelcomeScreenUrl());
        assertEquals(5, config.getRatingPromptDaysInterval());
        assertFalse(config.isRtlEnabled());
        assertTrue(config.isTabbedNavigationEnabled());
        assertEquals("#1A237E", config.getInterfaceSettings().getActionBarBackgroundColor());
        assertEquals("Read without limits", SubscriptionSettings.instance().getTitle());
        assertEquals("montparnasse.monthly", SubscriptionSettings.instance().getInAppPurchaseId());
        assertEquals(CommentsSystem.WORDPRESS, CommentsSettings.instance().getSystem());
        assertEquals(ListType.WEB, PostSettings.instance().getType());
        assertEquals(ListFormat.EXTENDED, PostSettings.instance().getFormat());
        assertTrue(PostSettings.instance().isFeaturedImagesShow());
        assertFalse(PostSettings.instance().isOriginalFeaturedImageSize());
        // Notification items keep the order of the file, so index 1 is the "culture" entry.
        assertEquals(3, AppSettings.instance().getNotificationItems().size());
        assertEquals("culture", AppSettings.instance().getNotificationItems().get(1).getTag());
        assertEquals(AdPlatform.ADMOB, AdSettings.instance().getPlatform());
        assertEquals(AdPosition.BOTH, AdSettings.instance().getNativeAdArticlePosition());
        assertEquals(LoginType.SUBSCRIPTION, LoginSettings.instance().getType());
        assertEquals(2, config.getBottomNavigation().getTabs().size());
    }

    @Test
    public void missingValuesGetDefaults() throws Exception {
        // Only one notification with a tag and an empty login_settings object are given, and every
        // other group is absent. The assertions below pin the defaults: "" for text, DISABLED for
        // comments, ads and login, NATIVE for the list type, and empty navigation collections
        // rather than null.
        JSONObject json = new JSONObject("{\"notifications\":[{\"tag\":\"t\"}],\"login_settings\":{}}");
        Config config = TestSite.cache(json);
        assertEquals("", config.getWelcomeScreenUrl());
        assertEquals("", config.getTimezone());
        assertEquals("", SubscriptionSettings.instance().getTitle());
        // A notification item without a label reads as "", not null.
        assertEquals("", AppSettings.instance().getNotificationItems().get(0).getLabel());
        assertEquals(CommentsSystem.DISABLED, CommentsSettings.instance().getSystem());
        assertEquals(ListType.NATIVE, PostSettings.instance().getType());
        assertEquals(AdPlatform.DISABLED, AdSettings.instance().getPlatform());
        assertEquals(LoginType.DISABLED, LoginSettings.instance().getType());
        assertTrue(config.getBottomNavigation().getTabs().isEmpty());
        assertTrue(config.getHamburgerNavigation().isEmpty());
    }

    @Test
    public void deserializersAcceptEachFormAndFallBack() throws Exception {
        // Every value has an unexpected type or spelling. "true" as a string gives true, the
        // number 1 gives true, "yes" gives false, and a boolean true interval reads as 1. "AdMob"
        // matches ADMOB, unknown "sideways" falls back to TOP, the number 7 falls back to
        // DISABLED, an object falls back to DEFAULT, and "Piano" matches PIANO.
        JSONObject json = new JSONObject()
                .put("show_rating_prompt", "true").put("lock_orientation", 1).put("rtl_text_enable", "yes")
                .put("days_interval_rating_prompt", true)
                .put("ad_platform", "AdMob").put("banner_position", "sideways")
                .put("comments_system", 7).put("post_list_format", new JSONObject())
                .put("login_settings", new JSONObject().put("type", "Piano"));
        Config config = TestSite.cache(json);
        assertTrue(config.isRatingPromptShow());
        assertTrue(config.isLockOrientation());
        assertFalse(config.isRtlEnabled());
        assertEquals(1, config.getRatingPromptDaysInterval());
        assertEquals(AdPlatform.ADMOB, AdSettings.instance().getPlatform());
        assertEquals(AdPosition.TOP, AdSettings.instance().getBannerPosition());
        assertEquals(CommentsSystem.DISABLED, CommentsSettings.instance().getSystem());
        assertEquals(ListFormat.DEFAULT, PostSettings.instance().getFormat());
        assertEquals(LoginType.PIANO, LoginSettings.instance().getType());

        // A non-numeric interval such as "often" falls back to 0.
        config = TestSite.cache(new JSONObject().put("days_interval_rating_prompt", "often"));
        assertEquals(0, config.getRatingPromptDaysInterval());
        assertEquals(NavigationType.CATEGORY, NavigationType.fromString("category"));
        // A null navigation type falls back to LINK.
        assertEquals(NavigationType.LINK, NavigationType.fromString(null));
    }

    @Test
    public void eachTabGetsOneFirstItem() throws Exception {
        // The site lists posts as web pages: the first item links to the web posts page.
        Config config = TestSite.cache(TestSite.config());
        // The homescreen tab holds two items: "Latest" of type LINK at
        // SettingsUtils.getWebPostsUrl(), followed by "Culture".
        Tab news = config.getBottomNavigation().getTabs().get(0);
        assertEquals(TabType.HOMESCREEN, news.getType());
        assertEquals(2, news.getItems().size());
        Navigation first = news.getItems().get(0);
        assertEquals("Latest", first.getLabel());
        assertEquals(NavigationType.LINK, first.getType());
        assertEquals(SettingsUtils.getWebPostsUrl(), first.getEndpointUrl());
        assertEquals("Culture", news.getItems().get(1).getLabel());
        // A tab's own url wins.
        Tab guides = config.getBottomNavigation().getTabs().get(1);
        // The guides tab holds a single item, and its endpoint is the tab's own URL under the
        // server root.
        assertEquals(1, guides.getItems().size());
        assertEquals(TestSite.root() + "/guides/", guides.getItems().get(0).getEndpointUrl());

        // Native lists: the first item is a category of the posts URL.
        config = TestSite.cache(TestSite.config().put("post_list_type", "native"));
        first = config.getBottomNavigation().getTabs().get(0).getItems().get(0);
        assertEquals(NavigationType.CATEGORY, first.getType());
        assertEquals(SettingsUtils.getPostsUrl(), first.getEndpointUrl());
    }
}
