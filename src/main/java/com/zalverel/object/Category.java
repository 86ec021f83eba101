/*
 * Read-only holder of a category id and slug; it has no setters.
 */
package com.zalverel.object;

public class Category {
    private int id;
    private String slug;

    public int getId() {
        return id;
    }

    public String getSlug() {
        return slug;
    }
}
