/*
 * One push tag together with the label shown to the reader. validateFields passes both strings
 * through ConfigBase.checkAndConfigure, and the getters return them as stored.
 */
package com.zalverel.config.model;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.ConfigBase;
import com.zalverel.config.IConfigBase;

/**
 * A push notification tag the reader can switch on or off.
 */
public class Notification extends ConfigBase implements IConfigBase {
    @SerializedName("label")
    private String label;
    @SerializedName("tag")
    private String tag;

    @Override
    public void validateFields() {
        label = checkAndConfigure(label);
        tag = checkAndConfigure(tag);
    }

    public String getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }
}
