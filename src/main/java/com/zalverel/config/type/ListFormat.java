/*
 * Post list formats; DEFAULT is the fallback for unknown names.
 */
package com.zalverel.config.type;

public enum ListFormat {
    DEFAULT, EXTENDED
}
