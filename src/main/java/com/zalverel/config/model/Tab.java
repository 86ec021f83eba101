/*
 * Describes one tab parsed from the config JSON, fills in its defaults and builds the navigation
 * list it shows. After validateFields, items starts with a generated entry whose label, type and
 * endpoint come from this tab's settings and the post list type in PostSettings. The parsed
 * horizontal navigation entries follow it.
 */
package com.zalverel.config.model;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.ConfigBase;
import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.config.type.TabType;
import com.zalverel.utils.SettingsUtils;

import java.util.ArrayList;

public class Tab extends ConfigBase {
    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("label")
    private String label;
    @SerializedName("icon_font")
    private String iconFont;
    @SerializedName("icon_font_name")
    private String iconFontName;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("type")
    private TabType type;
    @SerializedName("endpoint_url")
    private String endpointUrl;
    @SerializedName("url")
    private String url;
    @SerializedName("first_item_label")
    private String firstItemLabel;
    @SerializedName("webview_background_color")
    private String webViewBackgroundColor;
    /**
     * Filled from the tab's horizontal_navigation key; never null after validateFields.
     */
    @SerializedName("horizontal_navigation")
    private ArrayList<Navigation> items;

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public String getIconFont() {
        return iconFont;
    }

    public String getIconFontName() {
        return iconFontName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public TabType getType() {
        return type;
    }

    public String getEndpointUrl() {
        return endpointUrl;
    }

    public ArrayList<Navigation> getItems() {
        return items;
    }

    @Override
    public void validateFields() {
        label = checkAndConfigure(label);
        iconFont = checkAndConfigure(iconFont);
        iconFontName = checkAndConfigure(iconFontName);
        iconUrl = checkAndConfigure(iconUrl);
        type = checkAndConfigure(type, TabType.HOMESCREEN);
        // url and firstItemLabel must be defaulted before createFirstItem runs, because
        // endpointSelection calls url.isEmpty() and would throw on null.
        url = checkAndConfigure(url);
        firstItemLabel = checkAndConfigure(firstItemLabel);
        webViewBackgroundColor = checkAndConfigure(webViewBackgroundColor);
        endpointUrl = checkAndConfigure(endpointUrl);
        items = checkAndConfigure(items, new ArrayList<Navigation>());
        // Each call inserts another generated item at index 0, so running validateFields twice
        // leaves two generated items at the front.
        items.add(0, createFirstItem());
    }

    private Navigation createFirstItem() {
        Navigation navigation = new Navigation();
        navigation.setLabel(firstItemLabel);
        navigation.setType(typeSelection());
        navigation.setEndpointUrl(endpointSelection());
        return navigation;
    }

    /**
     * LINK when posts are listed as WEB, CATEGORY for any other list type.
     */
    private NavigationType typeSelection() {
        if (PostSettings.instance().getType() == ListType.WEB)
            return NavigationType.LINK;
        return NavigationType.CATEGORY;
    }

    /**
     * A non-empty url is used as it is. With url empty, the endpoint falls back to the web-posts
     * or posts URL from SettingsUtils, chosen by the same WEB check as typeSelection.
     */
    private String endpointSelection() {
        if (url.isEmpty()) {
            if (PostSettings.instance().getType() == ListType.WEB)
                return SettingsUtils.getWebPostsUrl();
            else
                return SettingsUtils.getPostsUrl();
        } else
            return url;
    }
}
