/*
 * Holds the three bar colour strings from the config's top level; validateFields sends each
 * through ConfigBase.checkAndConfigure, and the getters return them as stored.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;

/**
 * Action bar and status bar colours. Read from the top level of the config.
 */
public class InterfaceSettings extends ConfigBase {
    @SerializedName("actionbar_background_color")
    private String actionBarBackgroundColor;
    @SerializedName("actionbar_text_color")
    private String actionBarTextColor;
    @SerializedName("statusbar_color")
    private String statusBarColor;

    @Override
    public void validateFields() {
        // Colours stay strings; turning them into colour values is left to the code that reads
        // them.
        actionBarBackgroundColor = checkAndConfigure(actionBarBackgroundColor);
        actionBarTextColor = checkAndConfigure(actionBarTextColor);
        statusBarColor = checkAndConfigure(statusBarColor);
    }

    public String getActionBarBackgroundColor() {
        return actionBarBackgroundColor;
    }

    public String getActionBarTextColor() {
        return actionBarTextColor;
    }

    public String getStatusBarColor() {
        return statusBarColor;
    }

    /**
     * Nothing is cached here; every call asks Config.instance() again.
     */
    public static InterfaceSettings instance() {
        return Config.instance().getInterfaceSettings();
    }
}
