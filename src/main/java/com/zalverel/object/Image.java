/*
 * Holds one post image in three sizes, and can pick the widest size or test a URL against all of
 * them.
 */
package com.zalverel.object;

/**
 * A post's image in the sizes the site serves.
 */
public class Image {
    private ImageStructure big_thumb;
    private ImageStructure medium;
    private ImageStructure full;

    public ImageStructure getBig_thumb() {
        return big_thumb;
    }

    public ImageStructure getMedium() {
        return medium;
    }

    /**
     * The URL of the widest size that has one, or null.
     */
    public String getLargestImageUrl() {
        ImageStructure largest = null;
        // Only a strictly wider size replaces the current pick, so ties go to the earlier entry.
        // For example, full at 800 and big_thumb at 800 returns full.
        for (ImageStructure size : new ImageStructure[]{full, big_thumb, medium}) {
            // A size with a null or empty URL is skipped even if it is the widest.
            if (size != null && size.url != null && !size.url.isEmpty()
                    && (largest == null || size.width > largest.width)) {
                largest = size;
            }
        }
        return largest == null ? null : largest.url;
    }

    /**
     * True when url equals the URL of any size exactly. A null url matches nothing, because
     * equals(null) is false.
     */
    public boolean matchesUrl(String url) {
        for (ImageStructure size : new ImageStructure[]{full, big_thumb, medium}) {
            if (size != null && size.url != null && size.url.equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The fields are public and set directly; only width is used when picking a size.
     */
    public static class ImageStructure {
        public String url;
        public int width;
        public int height;
    }
}
