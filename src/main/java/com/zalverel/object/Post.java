/*
 * Post model read from the site's JSON, which the post store caches whole as JSON.
 */
package com.zalverel.object;

import java.util.List;

/**
 * A post as the site's API serves it: content is a whole HTML document.
 */
public class Post {
    /**
     * id is public while the other fields are private; getId returns the same value, and the post
     * store uses it as the key.
     */
    public int id;
    private String url;
    private String content;
    private List<Image> list_images;

    public int getId() {
        return id;
    }

    public String getURL() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public List<Image> getList_images() {
        return list_images;
    }
}
