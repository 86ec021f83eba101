/*
 * Holds the tab list of the tabbed navigation. validateFields defaults the list to an empty
 * ArrayList through checkAndConfigure and then has every Tab validate itself, and instance()
 * returns this object from the Config singleton.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.model.Tab;

import java.util.ArrayList;

/**
 * The tabbed navigation, read from the nested tabbed_navigation object.
 */
public class BottomNavigation extends ConfigBase {
    @SerializedName("tabs")
    private ArrayList<Tab> tabs;

    /**
     * Config validates this once per parsed config, so each tab gets its synthetic first item once.
     */
    @Override
    public void validateFields() {
        tabs = checkAndConfigure(tabs, new ArrayList<Tab>());
        for (Tab tab : tabs) {
            tab.validateFields();
        }
    }

    /**
     * The live list, not a copy.
     */
    public ArrayList<Tab> getTabs() {
        return tabs;
    }

    public static BottomNavigation instance() {
        return Config.instance().getBottomNavigation();
    }
}
