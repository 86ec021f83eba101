/*
 * Navigation item kinds; WebFragment.Builder stores one as its toString text in the fragment's
 * arguments.
 */
package com.zalverel.config.type;

public enum NavigationType {
    LINK, CATEGORY;

    /**
     * Reads a type by its name in any case, as written by toString() or by the config. An unknown
     * or missing name gives LINK.
     */
    public static NavigationType fromString(String value) {
        for (NavigationType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        // A null name also ends here, since equalsIgnoreCase(null) is false.
        return LINK;
    }
}
