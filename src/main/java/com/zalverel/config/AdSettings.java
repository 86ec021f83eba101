/*
 * Holds the ad fields that Gson fills from the config's top-level keys. validateFields runs each
 * enum and string field through ConfigBase.checkAndConfigure, giving the enums fixed defaults:
 * DISABLED for the platform and TOP for both positions. The four booleans are left as read. The
 * getters return the fields unchanged, and instance() reaches this object through the Config
 * singleton.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.config.type.AdPosition;

/**
 * Ad platform, unit ids and where the ads go. Read from the top level of the config.
 */
public class AdSettings extends ConfigBase {
    @SerializedName("ad_platform")
    private AdPlatform platform;
    @SerializedName("native_ad_article_unit_id")
    private String nativeAdArticleUnitId;
    @SerializedName("native_ad_article_show")
    private boolean nativeAdArticleShow;
    @SerializedName("native_ad_article_position")
    private AdPosition nativeAdArticlePosition;
    /**
     * Banner unit ids and show switches are kept apart for phones and tablets; which pair applies
     * is left to the caller.
     */
    @SerializedName("phone_banner_unit_id")
    private String phoneBannerUnitId;
    @SerializedName("tablet_banner_unit_id")
    private String tabletBannerUnitId;
    @SerializedName("phone_banner_ad_show")
    private boolean phoneBannerAdShow;
    @SerializedName("tablet_banner_ad_show")
    private boolean tabletBannerAdShow;
    @SerializedName("banner_position")
    private AdPosition bannerPosition;

    @Override
    public void validateFields() {
        // These defaults are the same values that AdPlatformDeserializer and
        // AdPositionDeserializer return for unknown names.
        platform = checkAndConfigure(platform, AdPlatform.DISABLED);
        nativeAdArticleUnitId = checkAndConfigure(nativeAdArticleUnitId);
        nativeAdArticlePosition = checkAndConfigure(nativeAdArticlePosition, AdPosition.TOP);
        phoneBannerUnitId = checkAndConfigure(phoneBannerUnitId);
        tabletBannerUnitId = checkAndConfigure(tabletBannerUnitId);
        bannerPosition = checkAndConfigure(bannerPosition, AdPosition.TOP);
    }

    public AdPlatform getPlatform() {
        return platform;
    }

    public String getNativeAdArticleUnitId() {
        return nativeAdArticleUnitId;
    }

    public boolean isNativeAdArticleShow() {
        return nativeAdArticleShow;
    }

    public AdPosition getNativeAdArticlePosition() {
        return nativeAdArticlePosition;
    }

    public String getPhoneBannerUnitId() {
        return phoneBannerUnitId;
    }

    public String getTabletBannerUnitId() {
        return tabletBannerUnitId;
    }

    public boolean isPhoneBannerAdShow() {
        return phoneBannerAdShow;
    }

    public boolean isTabletBannerAdShow() {
        return tabletBannerAdShow;
    }

    public AdPosition getBannerPosition() {
        return bannerPosition;
    }

    /**
     * Nothing is cached here; every call asks Config.instance() again.
     */
    public static AdSettings instance() {
        return Config.instance().getAdSettings();
    }
}
