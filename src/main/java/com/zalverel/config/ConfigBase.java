/*
 * Base for config objects: static helpers turn null values into defaults and push validation down
 * into nested config objects and lists.
 */
package com.zalverel.config;

import java.io.Serializable;
import java.util.ArrayList;

abstract public class ConfigBase implements Serializable {
    public abstract void validateFields();

    /**
     * The one-argument overloads turn null into an empty string, 0 or false.
     */
    protected static String checkAndConfigure(String value) {
        return checkAndConfigure(value, "");
    }

    protected static Integer checkAndConfigure(Integer value) {
        return checkAndConfigure(value, 0);
    }

    protected static Boolean checkAndConfigure(Boolean value) {
        return checkAndConfigure(value, false);
    }

    /**
     * Unlike the value overloads, this one also validates the chosen object, so a default instance
     * gets its own defaults and a parsed one has its nulls filled.
     */
    protected static ConfigBase checkAndConfigure(ConfigBase configBase, ConfigBase defaultConfig) {
        if (configBase == null)
            configBase = defaultConfig;
        configBase.validateFields();
        return configBase;
    }

    /**
     * Validates each non-null element in place and returns the same list; a null or empty list
     * comes back unchanged.
     */
    protected static ArrayList<?> configure(ArrayList<? extends IConfigBase> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            for (IConfigBase item : arrayList) {
                if (item != null) {
                    item.validateFields();
                }
            }
        }
        return arrayList;
    }

    protected static Boolean checkAndConfigure(Boolean value, Boolean defaultValue) {
        if (value == null)
            value = defaultValue;
        return value;
    }

    protected static Integer checkAndConfigure(Integer value, Integer defaultValue) {
        if (value == null)
            value = defaultValue;
        return value;
    }

    /**
     * Generic fallback for enums and lists: null becomes the default, and nothing else is checked.
     */
    protected static <T> T checkAndConfigure(T value, T defaultValue) {
        if (value == null)
            value = defaultValue;
        return value;
    }

    protected static String checkAndConfigure(String value, String defaultValue) {
        if (value == null)
            value = defaultValue;
        return value;
    }
}
