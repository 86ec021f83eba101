/*
 * Shared setup for the tests. One SiteServer serving stubs/site is started lazily on a free port
 * and reused for the whole test run. Its root URL is written under "root_url" in the app's
 * settings preferences. Config text is written under "config" only after Config's static instance
 * is cleared, so the next Config.instance() parses the new text. Tests call use() or cache()
 * before reading any config.
 */
package com.zalverel;

import android.content.SharedPreferences;

import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.utils.SettingsUtils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.SiteServer;

/**
 * Test helper: the site stand-in from stubs/ on a free port, the app pointed at it, and the
 * stand-in's config cached the way the app caches a download.
 */
public class TestSite {
    public static final Path DATA = Paths.get("stubs/site");
    private static SiteServer server;

    /**
     * synchronized so that concurrent callers start only one server. Port 0 lets the system pick a
     * free port, and the static field keeps the server for later tests.
     */
    public static synchronized String root() throws Exception {
        if (server == null) {
            server = SiteServer.start(DATA, 0);
        }
        return server.getRootUrl();
    }

    public static SharedPreferences prefs() {
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext());
    }

    /** Points the app at the stand-in; no config cached. */
    public static String use() throws Exception {
        // The parsed instance is cleared before root_url changes, so no config from an earlier
        // test survives.
        forgetConfig();
        prefs().edit().putString("root_url", root()).commit();
        return root();
    }

    /** The stand-in's config text, with its ${root} resolved. */
    public static JSONObject config() throws Exception {
        String text = new String(Files.readAllBytes(DATA.resolve("api/config")), StandardCharsets.UTF_8);
        // Every ${root} is replaced as plain text before parsing, so the config's URLs point at
        // the running server.
        return new JSONObject(text.replace("${root}", root()));
    }

    /** Caches the given config, as a download would, and makes Config parse it anew. */
    public static Config cache(JSONObject config) throws Exception {
        // use() clears the instance first. Storing the text without that would make
        // Config.instance() return the earlier parse.
        use();
        prefs().edit().putString("config", config.toString()).commit();
        return Config.instance();
    }

    /** Drops the parsed config kept from an earlier test. */
    public static void forgetConfig() throws Exception {
        // Reaches the private static field "instance" by reflection; if the field is renamed, this
        // throws NoSuchFieldException.
        Field instance = Config.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
