/*
 * Holds the strings a paywall screen needs: a logo URL, title and description texts, six colours,
 * the texts of two purchase buttons and the in-app purchase id, all from top-level keys starting
 * with subscription_. validateFields runs all fifteen fields through the one-argument
 * checkAndConfigure; no field is an enum or a boolean, so no other default applies. The getters
 * return the stored strings.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;

/**
 * Paywall copy, colours and the in-app purchase id. Read from the top level of the config.
 */
public class SubscriptionSettings extends ConfigBase {
    @SerializedName("subscription_logo_url")
    private String logoUrl;
    @SerializedName("subscription_title")
    private String title;
    /**
     * Two description texts are kept, the full one and a short one whose colour comes from
     * smallDescriptionColor.
     */
    @SerializedName("subscription_description")
    private String description;
    @SerializedName("subscription_small_description")
    private String smallDescription;
    /**
     * Colours are kept as the config's text; nothing here parses them, so a malformed value
     * reaches whoever turns it into a colour.
     */
    @SerializedName("subscription_background_color")
    private String backgroundColor;
    @SerializedName("subscription_button_text_color")
    private String buttonTextColor;
    @SerializedName("subscription_close_button_color")
    private String closeButtonColor;
    @SerializedName("subscription_call_to_action_color")
    private String callToActionColor;
    @SerializedName("subscription_button_background_color")
    private String buttonBackgroundColor;
    @SerializedName("subscription_small_description_color")
    private String smallDescriptionColor;
    /**
     * The trial button and the regular purchase button each have their own title and description.
     */
    @SerializedName("subscription_trial_button_title")
    private String trialButtonTitle;
    @SerializedName("subscription_trial_button_description")
    private String trialButtonDescription;
    @SerializedName("subscription_button_title")
    private String buttonTitle;
    @SerializedName("subscription_button_description")
    private String buttonDescription;
    /**
     * The store product id is handled exactly like the display strings, with no check on its form.
     */
    @SerializedName("subscription_in_app_purchase_id")
    private String inAppPurchaseId;

    /**
     * Each field is handled on its own, so the order of these calls does not matter.
     */
    @Override
    public void validateFields() {
        logoUrl = checkAndConfigure(logoUrl);
        title = checkAndConfigure(title);
        description = checkAndConfigure(description);
        smallDescription = checkAndConfigure(smallDescription);
        backgroundColor = checkAndConfigure(backgroundColor);
        buttonTextColor = checkAndConfigure(buttonTextColor);
        closeButtonColor = checkAndConfigure(closeButtonColor);
        callToActionColor = checkAndConfigure(callToActionColor);
        buttonBackgroundColor = checkAndConfigure(buttonBackgroundColor);
        smallDescriptionColor = checkAndConfigure(smallDescriptionColor);
        trialButtonTitle = checkAndConfigure(trialButtonTitle);
        trialButtonDescription = checkAndConfigure(trialButtonDescription);
        buttonTitle = checkAndConfigure(buttonTitle);
        buttonDescription = checkAndConfigure(buttonDescription);
        inAppPurchaseId = checkAndConfigure(inAppPurchaseId);
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSmallDescription() {
        return smallDescription;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getCloseButtonColor() {
        return closeButtonColor;
    }

    public String getCallToActionColor() {
        return callToActionColor;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getSmallDescriptionColor() {
        return smallDescriptionColor;
    }

    public String getTrialButtonTitle() {
        return trialButtonTitle;
    }

    public String getTrialButtonDescription() {
        return trialButtonDescription;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getButtonDescription() {
        return buttonDescription;
    }

    public String getInAppPurchaseId() {
        return inAppPurchaseId;
    }

    /**
     * Fetches through Config.instance() on each call; nothing is cached here.
     */
    public static SubscriptionSettings instance() {
        return Config.instance().getSubscriptionSettings();
    }
}
