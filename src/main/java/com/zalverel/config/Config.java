/*
 * Loads the app's configuration from a JSON string kept in private shared preferences and serves
 * it through a lazily created singleton. instance() parses that string several times with one Gson
 * set up with custom adapters: once for the top-level fields, then once more for each settings
 * group. It then calls validateFields, which replaces nulls with defaults and passes validation
 * down into the nested settings objects. Until a config string is stored, instance() returns null
 * and each later call tries again. After loading, callers read values through plain getters.
 */
package com.zalverel.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ml.Montparnasse.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.deserializer.AdPlatformDeserializer;
import com.zalverel.config.deserializer.AdPositionDeserializer;
import com.zalverel.config.deserializer.BooleanDeserializer;
import com.zalverel.config.deserializer.CommentsSystemDeserializer;
import com.zalverel.config.deserializer.IntegerDeserializer;
import com.zalverel.config.deserializer.ListFormatDeserializer;
import com.zalverel.config.deserializer.ListTypeDeserializer;
import com.zalverel.config.deserializer.LoginTypeDeserializer;
import com.zalverel.config.deserializer.NavigationTypeDeserializer;
import com.zalverel.config.deserializer.OpeningMethodDeserializer;
import com.zalverel.config.deserializer.TabTypeDeserializer;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.config.type.AdPosition;
import com.zalverel.config.type.CommentsSystem;
import com.zalverel.config.type.ListFormat;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.LoginType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.config.type.OpeningMethod;
import com.zalverel.config.type.TabType;

import java.util.ArrayList;

/**
 * Primitive flags and counts cannot be null, so they stay false or 0 when their key is missing;
 * validateFields only has to handle the reference fields.
 */
public class Config extends ConfigBase {
    /**
     * Gson leaves static fields out by default, so the cached singleton is never read from or
     * written to the JSON.
     */
    @Expose
    private static Config instance = null;
    @SerializedName("google-tracking-id")
    private String googleTrackingId;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("datetype")
    private String dateType;
    @SerializedName("dateformat")
    private String dateFormat;
    @SerializedName("enable_hierarchical_pages")
    private boolean hierarchicalPagesEnabled;
    @SerializedName("show_rating_prompt")
    private boolean ratingPromptShow;
    @SerializedName("days_interval_rating_prompt")
    private int ratingPromptDaysInterval;
    @SerializedName("welcome_screen_url")
    private String welcomeScreenUrl;
    @SerializedName("lock_orientation")
    private boolean lockOrientation;
    @SerializedName("rtl_text_enable")
    private boolean rtlEnabled;
    @SerializedName("horizontal_navigation_enabled")
    private boolean horizontalNavigationEnabled;
    @SerializedName("horizontal_navigation")
    private ArrayList<Navigation> horizontalNavigation;
    @SerializedName("hamburger_navigation_enabled")
    private boolean hamburgerNavigationEnabled;
    @SerializedName("hamburger_navigation")
    private ArrayList<Navigation> hamburgerNavigation;
    @SerializedName("tabbed_navigation_enabled")
    private boolean tabbedNavigationEnabled;
    @SerializedName("tabbed_navigation")
    private BottomNavigation bottomNavigation;
    /**
     * Read from the nested login_settings object, unlike the six groups below, which instance()
     * parses from the root of the JSON.
     */
    @SerializedName("login_settings")
    private LoginSettings loginSettings;
    /**
     * These six have no serialized name because instance() fills them from separate parses of the
     * whole document, so their keys sit at the root beside Config's own.
     */
    private InterfaceSettings interfaceSettings;
    private SubscriptionSettings subscriptionSettings;
    private CommentsSettings commentsSettings;
    private PostSettings postSettings;
    private AppSettings appSettings;
    private AdSettings adSettings;

    /**
     * Run by instance() right after parsing. Missing strings become empty strings. A missing
     * settings object is replaced by a new instance, and in either case that object's own
     * validateFields runs, so nested defaults are applied as well.
     */
    @Override
    public void validateFields() {
        Context context = BaseApplication.getContext();

        googleTrackingId = checkAndConfigure(googleTrackingId);
        timezone = checkAndConfigure(timezone);
        dateType = checkAndConfigure(dateType);
        dateFormat = checkAndConfigure(dateFormat);
        // Unlike the other strings, this one falls back to the welcome_screen_url string resource
        // instead of an empty string.
        welcomeScreenUrl = checkAndConfigure(welcomeScreenUrl, context.getResources().getString(R.string.welcome_screen_url));
        // The cast is needed because the ConfigBase overload returns ConfigBase; that overload
        // also calls validateFields on whichever object it returns.
        adSettings = (AdSettings) checkAndConfigure(adSettings, new AdSettings());
        appSettings = (AppSettings) checkAndConfigure(appSettings, new AppSettings());
        postSettings = (PostSettings) checkAndConfigure(postSettings, new PostSettings());
        loginSettings = (LoginSettings) checkAndConfigure(loginSettings, new LoginSettings());
        commentsSettings = (CommentsSettings) checkAndConfigure(commentsSettings, new CommentsSettings());
        subscriptionSettings = (SubscriptionSettings) checkAndConfigure(subscriptionSettings, new SubscriptionSettings());
        bottomNavigation = (BottomNavigation) checkAndConfigure(bottomNavigation, new BottomNavigation());
        // Lists go through the generic overload, which only turns null into an empty list and
        // leaves the parsed Navigation entries untouched.
        hamburgerNavigation = checkAndConfigure(hamburgerNavigation, new ArrayList<Navigation>());
        horizontalNavigation = checkAndConfigure(horizontalNavigation, new ArrayList<Navigation>());
    }

    public String getGoogleTrackingId() {
        return googleTrackingId;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getDateType() {
        return dateType;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public boolean isHierarchicalPagesEnabled() {
        return hierarchicalPagesEnabled;
    }

    public boolean isRatingPromptShow() {
        return ratingPromptShow;
    }

    public int getRatingPromptDaysInterval() {
        return ratingPromptDaysInterval;
    }

    public String getWelcomeScreenUrl() {
        return welcomeScreenUrl;
    }

    public boolean isLockOrientation() {
        return lockOrientation;
    }

    public boolean isRtlEnabled() {
        return rtlEnabled;
    }

    public boolean isHorizontalNavigationEnabled() {
        return horizontalNavigationEnabled;
    }

    public ArrayList<Navigation> getHorizontalNavigation() {
        return horizontalNavigation;
    }

    public boolean isHamburgerNavigationEnabled() {
        return hamburgerNavigationEnabled;
    }

    public ArrayList<Navigation> getHamburgerNavigation() {
        return hamburgerNavigation;
    }

    public boolean isTabbedNavigationEnabled() {
        return tabbedNavigationEnabled;
    }

    public BottomNavigation getBottomNavigation() {
        return bottomNavigation;
    }

    public LoginSettings getLoginSettings() {
        return loginSettings;
    }

    public InterfaceSettings getInterfaceSettings() {
        return interfaceSettings;
    }

    public SubscriptionSettings getSubscriptionSettings() {
        return subscriptionSettings;
    }

    public CommentsSettings getCommentsSettings() {
        return commentsSettings;
    }

    public PostSettings getPostSettings() {
        return postSettings;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    /**
     * Returns the cached config, or parses and caches it on the first call that finds a stored
     * string; returns null while none is stored.
     */
    public static Config instance() {
        if (instance == null) {
            Context mContext = BaseApplication.getContext();
            SharedPreferences settings = mContext.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
            String json = settings.getString("config", "");

            // An absent key yields the empty default, meaning nothing is stored yet; instance
            // stays null so the next call tries again.
            if (!json.isEmpty()) {
                // The adapters for int, boolean and each config enum replace Gson's default
                // handling of those types everywhere in the parse, including nested objects and
                // list elements.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(int.class, new IntegerDeserializer())
                        .registerTypeAdapter(boolean.class, new BooleanDeserializer())
                        .registerTypeAdapter(TabType.class, new TabTypeDeserializer())
                        .registerTypeAdapter(CommentsSystem.class, new CommentsSystemDeserializer())
                        .registerTypeAdapter(NavigationType.class, new NavigationTypeDeserializer())
                        .registerTypeAdapter(OpeningMethod.class, new OpeningMethodDeserializer())
                        .registerTypeAdapter(AdPlatform.class, new AdPlatformDeserializer())
                        .registerTypeAdapter(AdPosition.class, new AdPositionDeserializer())
                        .registerTypeAdapter(LoginType.class, new LoginTypeDeserializer())
                        .registerTypeAdapter(ListFormat.class, new ListFormatDeserializer())
                        .registerTypeAdapter(ListType.class, new ListTypeDeserializer())
                        .create();
                Config config = gson.fromJson(json, Config.class);

                // Each group is a fresh parse of the whole document and replaces anything the
                // first pass put in these fields. So each group takes its keys from the root
                // object, and two groups may read the same key.
                config.subscriptionSettings = gson.fromJson(json, SubscriptionSettings.class);
                config.interfaceSettings = gson.fromJson(json, InterfaceSettings.class);
                config.commentsSettings = gson.fromJson(json, CommentsSettings.class);
                config.postSettings = gson.fromJson(json, PostSettings.class);
                config.appSettings = gson.fromJson(json, AppSettings.class);
                config.adSettings = gson.fromJson(json, AdSettings.class);

                // Set before validateFields so that any code reached during validation that calls
                // instance() gets this object rather than starting another load.
                instance = config;
                instance.validateFields();
            }
        }
        return instance;
    }

    /**
     * Calls instance(), so this attempts a load; it returns true once a config string is stored,
     * even if nothing loaded it earlier.
     */
    public static boolean isLoaded() {
        return instance() != null;
    }
}
