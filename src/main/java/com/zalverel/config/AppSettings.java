/*
 * Holds the notification tag list and the four switch colours from the config's top level.
 * validateFields gives the list an empty ArrayList default through checkAndConfigure, hands it to
 * configure, and sends each colour string through checkAndConfigure. The getters then return the
 * fields as they are.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.model.Notification;

import java.util.ArrayList;

/**
 * Push notification tags and the colours of their switches. Read from the top level of the config.
 */
public class AppSettings extends ConfigBase {
    @SerializedName("notifications")
    private ArrayList<Notification> notificationItems;
    @SerializedName("active_switch_color")
    private String activeSwitchColor;
    @SerializedName("inactive_switch_color")
    private String inactiveSwitchColor;
    @SerializedName("active_switch_background_color")
    private String activeSwitchBackgroundColor;
    @SerializedName("inactive_switch_background_color")
    private String inactiveSwitchBackgroundColor;

    @Override
    public void validateFields() {
        notificationItems = checkAndConfigure(notificationItems, new ArrayList<Notification>());
        // configure receives the list of Notification items, each of which is itself a ConfigBase
        // with its own validateFields.
        configure(notificationItems);
        activeSwitchColor = checkAndConfigure(activeSwitchColor);
        inactiveSwitchColor = checkAndConfigure(inactiveSwitchColor);
        activeSwitchBackgroundColor = checkAndConfigure(activeSwitchBackgroundColor);
        inactiveSwitchBackgroundColor = checkAndConfigure(inactiveSwitchBackgroundColor);
    }

    /**
     * Returns the held list, not a copy, so a caller's changes show up here.
     */
    public ArrayList<Notification> getNotificationItems() {
        return notificationItems;
    }

    public String getActiveSwitchColor() {
        return activeSwitchColor;
    }

    public String getInactiveSwitchColor() {
        return inactiveSwitchColor;
    }

    public String getActiveSwitchBackgroundColor() {
        return activeSwitchBackgroundColor;
    }

    public String getInactiveSwitchBackgroundColor() {
        return inactiveSwitchBackgroundColor;
    }

    public static AppSettings instance() {
        return Config.instance().getAppSettings();
    }
}
