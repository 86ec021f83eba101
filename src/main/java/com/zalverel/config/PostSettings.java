/*
 * Holds the post list type and format plus three image switches from the config's top level.
 * validateFields gives the two enums defaults through checkAndConfigure, NATIVE and DEFAULT, the
 * same values their deserializers give for unknown names, and leaves the booleans as read.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.ListFormat;
import com.zalverel.config.type.ListType;

/**
 * How posts are listed and how their images behave. Read from the top level of the config.
 */
public class PostSettings extends ConfigBase {
    @SerializedName("post_list_type")
    private ListType type;
    @SerializedName("post_list_format")
    private ListFormat format;
    /**
     * The three switches skip validateFields; when a key is absent, Gson leaves them false.
     */
    @SerializedName("featured_images_show")
    private boolean featuredImagesShow;
    @SerializedName("original_featured_image_size")
    private boolean originalFeaturedImageSize;
    @SerializedName("follow_image_links")
    private boolean followImageLinks;

    @Override
    public void validateFields() {
        type = checkAndConfigure(type, ListType.NATIVE);
        format = checkAndConfigure(format, ListFormat.DEFAULT);
    }

    public ListType getType() {
        return type;
    }

    public ListFormat getFormat() {
        return format;
    }

    public boolean isFeaturedImagesShow() {
        return featuredImagesShow;
    }

    public boolean isOriginalFeaturedImageSize() {
        return originalFeaturedImageSize;
    }

    public boolean isFollowImageLinks() {
        return followImageLinks;
    }

    public static PostSettings instance() {
        return Config.instance().getPostSettings();
    }
}
