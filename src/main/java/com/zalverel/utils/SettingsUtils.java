/*
 * Reads the site root from the private "ZalverelPreferences" store and falls back to the root_url
 * string resource. The config, posts and web-posts URLs are built by appending fixed paths to that
 * root. Every getter reads the root again, so a changed preference takes effect on the next call.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.ml.Montparnasse.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.InterfaceSettings;

/**
 * The settings preferences and the site's URLs, all derived from the site root.
 */
public class SettingsUtils {
    public static SharedPreferences getSettingsPreference(Context context) {
        return context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
    }

    /**
     * The root_url resource, unless a root_url value is stored in the settings preferences.
     */
    public static String getRootUrl() {
        Context context = BaseApplication.getContext();
        // The tests write root_url here to point the app at another server.
        return getSettingsPreference(context).getString("root_url", context.getString(R.string.root_url));
    }

    public static String getConfigUrl() {
        return getRootUrl() + "/api/config";
    }

    public static String getPostsUrl() {
        return getRootUrl() + "/api/posts/";
    }

    public static String getWebPostsUrl() {
        return getRootUrl() + "/posts/";
    }

    /**
     * True when the configured action bar text colour is closer to black than to white.
     */
    public static boolean isActionBarTextDark() {
        int color = Utils.safeParseColor(InterfaceSettings.instance().getActionBarTextColor(), Color.WHITE);
        // This is a weighted brightness on a 0 to 255 scale. White gives 255, so the result is
        // false; pure blue gives 0.114 × 255 ≈ 29, so it is true. A missing colour falls back to
        // white and gives false.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 128;
    }
}
