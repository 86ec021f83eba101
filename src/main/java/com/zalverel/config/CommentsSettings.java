/*
 * Holds the comment system the config names. validateFields passes it through checkAndConfigure
 * with DISABLED, the same value CommentsSystemDeserializer gives for unknown names, and instance()
 * fetches it from Config.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.CommentsSystem;

/**
 * The comments system the site uses. Read from the top level of the config.
 */
public class CommentsSettings extends ConfigBase {
    @SerializedName("comments_system")
    private CommentsSystem system;

    @Override
    public void validateFields() {
        system = checkAndConfigure(system, CommentsSystem.DISABLED);
    }

    public CommentsSystem getSystem() {
        return system;
    }

    public static CommentsSettings instance() {
        return Config.instance().getCommentsSettings();
    }
}
